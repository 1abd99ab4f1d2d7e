/*
 * Reads primitives and newline-terminated lines from a wrapped binary stream, taking each byte as
 * one character.
 */
package com.belratix.dolphin.utilities;

import java.io.DataInputStream;
import java.io.IOException;

public class DataReader {
    protected DataInputStream data;

    public DataReader(DataInputStream data) {
        this.data = data;
    }

    public void dealloc() {
        data = null;
    }

    public char readChar()throws IOException {
        // The mask keeps bytes 0x80 to 0xFF as chars 128 to 255 instead of sign-extending them,
        // e.g. byte -1 becomes 255.
        return (char)(data.readByte() & 0x000000ff);
    }

    public float readFloat()throws IOException {
        return data.readFloat();
    }

    public int readInt()throws IOException {
        return data.readInt();
    }

    public String readLine()throws IOException {
        StringBuilder sb = new StringBuilder(128);
        char ch = readChar();

        // The newline is consumed but not appended.
        while (ch != '\n') {
            sb.append(ch);

            ch = readChar();
        }

        return sb.toString();
    }
}
