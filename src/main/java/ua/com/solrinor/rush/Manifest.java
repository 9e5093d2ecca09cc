/*
 * Holds this package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package ua.com.solrinor.rush;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="ua.com.solrinor.rush.permission.C2D_MESSAGE";
    }
}
