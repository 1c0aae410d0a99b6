package app.net;

public enum ParseError2 {

    ERROR_URL;
}
