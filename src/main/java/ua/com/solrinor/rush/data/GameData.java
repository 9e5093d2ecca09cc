/*
 * Declares an empty class in the data package, with no members.
 */
package ua.com.solrinor.rush.data;

public class GameData {
}
