package com.belratix.base;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Parses JSON files straight from disk (the offline cache), the same way JsonParserJackson does. */
public class JsonParserYajl {
    private static JsonParserYajl instance;

    public static synchronized JsonParserYajl instance() {
        if (instance == null) {
            instance = new JsonParserYajl();
        }
        return instance;
    }

    public StormHashMap parseFromFile(String path) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return JsonParserJackson.instance().parse(in);
        }
    }
}
