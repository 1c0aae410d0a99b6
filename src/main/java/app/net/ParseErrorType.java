/*
 * Kinds of parse error; ERROR_URL is the only one.
 */
package app.net;

public enum ParseErrorType {

    ERROR_URL;
}
