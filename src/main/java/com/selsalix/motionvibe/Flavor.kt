/*
 * Lists every brand the app can be built for and holds the one the running build uses. At startup,
 * flavor is looked up with valueOf, so BuildConfig.FLAVOR must match an entry's exact spelling.
 * Other code branches on getFlavor(); MainActivity, for example, loads FFC bucks only when it
 * returns fitnessformula. isMainFlavours() tests a name prefix rather than checking against a
 * fixed list of entries.
 */
package com.selsalix.motionvibe

/**
 * The brands the app is built for. Lower and upper case names are different brands. The build's
 * own brand is [flavor]; it is a field, so a run can switch it.
 */
@Suppress("EnumEntryName")
enum class Flavor {
    /**
     * valueOf throws IllegalArgumentException when no entry has the given name. Renaming or
     * removing an entry therefore breaks startup of any build whose FLAVOR names it. For example,
     * this build's "mvchl" must stay spelled exactly as here.
     */
    albany, americanfamilyfitness, boisecityschools, cambridgegroup, carawayholdings, castlepines,
    copperminefitness, copperunion, crossroadfitness, dreamfittness, dynamicdimensions, ffc,
    firstchoice, fitcoop, fitnessformula, goldsmd, gramercy, grchc, headwaters, hendersonblvd,
    hendersonport, jccweinstein, johnreed, jointynews, logcabin, mayfair, merritgoogle, mossa,
    mvchl, mvlaz, mvmvu, mvslc, newmexicosportswellness, oasis, onelifegoogle, onelifegoogleboulder,
    onelifegooglebradenton, onelifegooglecapecoral, onelifegoogledallas, onelifegooglefortpierce,
    onelifegooglegainsville, onelifegooglegreensboro, onelifegooglegym, onelifegooglehampton,
    onelifegooglehome, onelifegooglehudson, onelifegooglelongwood_OCRead, onelifegooglelorton,
    onelifegooglenaples, onelifegooglenhd, onelifegooglepalmbeach, onelifegooglepanamacity,
    onelifegoogletampa, p2pfitness, parkersburg, roofclubschoolhouse, sclwbcw, shgoogle, southlakeid,
    southlakeut, southlakewa, starekroloviny, tdlm, testiframe, windermere, ymcaacrc, ymcaaustin,
    ymcaboston, ymcacapecodnantucket, ymcafoothills, ymcagreaterboston, ymcainlandnw, ymcalandover,
    ymcalosalamos, ymcamankatofamily, ymcamerrimackvalley, ymcamountdesert, ymcanewyorkcity,
    ymcaoldcolony, ymcaparadisevalley,
    ABBOTSFORDQA, ABBOTSFORDREC, ALGONQUINCOLLEGERES, BASICDEMO, BASICDEMOQA, BEAUREGARDS, BIKEREC,
    BLINC, BREEZEWPWQA, BROX, BROXQA2, BROXQA3, BROXQA4, BROXQA5, BROXQA6, BROXQA7, CALGARYTC,
    CALGARYTCQA, COHOERREC, COHOERS, COHOERSQA, COHOERSQA2, COHOERSQA3REC, COHOERSQAREC, COHOERSVALLEY,
    COHOERSVALLEYREC, COPPERUNION, CREATION, CREATION_QA, CREATION_QA2, CREATION_QA4, CROSSROAD,
    ESCAPE_FITNESS, FALSCREEKQA2, FARMERSCAPITOL, GRAND_CIRCLE_CULTURE, GSAC, HAMILTONWEB, HITEC,
    HITECQA3, HITECQA5, HITECQA6, HITECQA7, LIVEWELLEXBC, LONEPEAK, MAYFAIR, NAVARRO_COLLEGE,
    PLAYGROUNDAPPREC, PRISRECREATIONPRO, PRISRECREATIONPROQA, PRISRECREATIONPROQAREC, SGKRAIL,
    SGKRAILQA7, SHERATON, SHERATONQA, STRATHCONA, STRATTONOAKSREC, STRATTONOAKSRECQA,
    STUDENTNCOLUOCWELLNESS, STUDENTNCOLUOCWELLNESSQA, UBCSAC, UNITY, UOTTAWA, UTOR, UTORQA,
    UTORQASECOND, UTORSECOND, VBCTC, VIBEATSTUDIO, VILLA_OPERATIONS, VIVAHEALTH, VIVAHEALTH2,
    VIVAHEALTH3, VIVAHEALTH4, VIVAHEALTH5, VIVAHEALTH6, VIVAHEALTH7, VIVAHEALTHQA, VIVAHEALTHQA2,
    VIVAHEALTHQA3, VIVAHEALTHQA4, VIVAHEALTHQA5, VIVAHEALTHQA6, VIVAHEALTHQA7, VIVAHEALTHQA8,
    VIVAHEALTHQA9, VIVARECQA, VIVARECQA2, VIVARECQA3, VIVARECQA4, VIVARECQA5, VIVARECQA6, VIVARECQA7,
    VIVARECQA8, VIVARECQA9, VIVAWELLNESS, VIVAWELLNESS2, VIVAWELLNESS3, VIVAWELLNESS4, VIVAWELLNESS5,
    VIVAWELLNESS6, VIVAWELLNESS7, VIVAWELLNESS8, VIVAWELLNESS9, VIVAWELLNESSQA, VIVAWELLNESSQA2,
    VIVAWELLNESSQA3, VIVAWELLNESSQA4, VIVAWELLNESSQA5, VIVAWELLNESSQA6, VIVAWELLNESSQA7,
    VIVAWELLNESSQA8, VIVAWELLNESSQA9, WEEOC, WRC, WRCQA;

    /**
     * flavor is set from BuildConfig.FLAVOR when the companion is first used; after that,
     * getFlavor() and isMainFlavours() see whatever was last assigned. The "mv" prefix test is
     * case-sensitive, so among these entries it is true only for mvchl, mvlaz, mvmvu and mvslc.
     */
    companion object {
        @JvmField
        var flavor: Flavor = valueOf(BuildConfig.FLAVOR)

        fun getFlavor() = flavor

        /**
         * The motionvibe brands themselves.
         */
        fun isMainFlavours() = flavor.name.startsWith("mv")
    }
}
