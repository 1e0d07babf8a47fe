// Stand-in for the platform's settings of numbers written in words: letter.properties.
package com.torravio.common.properties;

public class LetterProperties extends PropertiesHandler {

    private static LetterProperties instance;

    private LetterProperties() throws Exception {
        super("letter");
    }

    public static synchronized LetterProperties getInstance() throws Exception {
        if (instance == null) {
            instance = new LetterProperties();
        }
        return instance;
    }
}
