/*
 * Declares the package's custom permission name as a string constant.
 */
package jp.co.daldaro.android.gocsdl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.daldaro.android.gocsdl.permission.C2D_MESSAGE";
    }
}
