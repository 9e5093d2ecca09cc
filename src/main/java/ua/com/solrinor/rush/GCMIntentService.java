/*
 * Subclasses the GCM plugin's intent service unchanged, placing it in this package.
 */
package ua.com.solrinor.rush;

public class GCMIntentService extends com.meldefen.googleplaygcmplugin.GCMIntentService {
}
