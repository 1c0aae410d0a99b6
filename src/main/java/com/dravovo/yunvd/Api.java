/*
 * Holds two encoded string constants and a default count as public static fields.
 */
package com.dravovo.yunvd;

public class Api {
	public static String encodedPrimary = "blVFMHBRYmlZbVIxQXY0bFp3SGhabU5oWkdINUJ3dGpCR1Zp";
	public static String encodedSecondary = "blVFMHBRYmlZbVIxQXY0bFp3SGhabU5oWkdINUJ3dGpCR05pTDI5bVl6Y21vMjQ9";
	public static String defaultCount = "10000";
}
