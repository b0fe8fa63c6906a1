package build;

/**
 * The mission triggers of the built-in missions (AbilityEngine): mission.listK, in AbilityEngine's flat format (per trigger:
 * on, event, its args, then commands with their args, 0 ends the trigger), and the texts that SHOWHELP / SHOWSTORY show
 * (mission.names). Fields are tile indices: Content.field(map, col, row).
 */
final class Triggers {
    /** The triggers of a mission (by record id), null for none. */
    static int[] triggers(int mission) {
        switch (mission) {
        default:
            return null;
        }
    }

    /** The help / story texts of a mission (by record id), null for none. */
    static String[] texts(int mission) {
        switch (mission) {
        default:
            return null;
        }
    }
}
