package com.obrono.intelli.entities.DiscoverObjects;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.obrono.intelli.enumerations.Enumeration;

import java.io.IOException;
import java.io.Serializable;

/**
 * The flags of a backed-up file (Enumeration.FileFlags bits), as the server sends them: one number.
 */
@JsonAdapter(FileFlags.Adapter.class)
public class FileFlags implements Serializable {

    private long flags;

    public FileFlags(long flags) {
        this.flags = flags;
    }

    public long getFlags() {
        return flags;
    }

    public boolean has(Enumeration.FileFlags flag) {
        return (flags & flag.getFlagValue()) != 0;
    }

    /** The file is kept in cold storage: it must be brought back (a cold job) before download. */
    public boolean isColdStorage() {
        return has(Enumeration.FileFlags.ColdStorage);
    }

    /** Reads and writes the flags as the plain number of the JSON field. */
    public static class Adapter extends TypeAdapter<FileFlags> {
        @Override
        public void write(JsonWriter out, FileFlags value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.flags);
            }
        }

        @Override
        public FileFlags read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new FileFlags(in.nextLong());
        }
    }
}
