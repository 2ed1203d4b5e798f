/*
 * An enum of four constants, face0 through face3, with no fields or methods.
 */
package kDev.Zagron.Common;

public enum AppFonts { face0, face1, face2, face3 }
