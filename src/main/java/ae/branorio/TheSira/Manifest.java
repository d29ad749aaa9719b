/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package ae.branorio.TheSira;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ae.branorio.TheSira.permission.C2D_MESSAGE";
    }
}
