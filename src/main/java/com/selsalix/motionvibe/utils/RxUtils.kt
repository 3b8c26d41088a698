package com.selsalix.motionvibe.utils

import com.selsalix.motionvibe.ui.ProgressInterface
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the call off the main thread, answers on it, and shows the screen's progress meanwhile.
 */
fun <T> Observable<T>.attachProgressInterface(progressInterface: ProgressInterface): Observable<T> =
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { progressInterface.showProgress() }
        .doFinally { progressInterface.hideProgress() }
