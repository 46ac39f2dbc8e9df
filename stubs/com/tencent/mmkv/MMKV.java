// Replacement for Tencent MMKV (its native library cannot load on the JVM): a file-backed key-value store per MMKV id.
package com.tencent.mmkv;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each id is one file under the root folder; every write rewrites the file (through a temporary
 * file and a rename), so values survive a new instance and a new process. Instances of the same
 * file are shared. A value is read back only with the type it was written with; any other type
 * gives the default.
 */
public class MMKV {

    private static final byte T_STRING = 1;
    private static final byte T_INT = 2;
    private static final byte T_LONG = 3;
    private static final byte T_BOOL = 4;
    private static final byte T_FLOAT = 5;
    private static final byte T_DOUBLE = 6;
    private static final byte T_BYTES = 7;
    private static final byte T_STRING_SET = 8;

    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private MMKV(File file) {
        this.file = file;
        load();
    }

    /**
     * Sets the root folder to files/mmkv of the context and returns its path.
     */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        synchronized (instances) {
            rootDir = dir.getAbsolutePath();
        }
        return rootDir;
    }

    public static MMKV mmkvWithID(String mmapID) {
        synchronized (instances) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            File file = new File(rootDir, mmapID);
            String path = file.getAbsolutePath();
            MMKV kv = instances.get(path);
            if (kv == null) {
                kv = new MMKV(file);
                instances.put(path, kv);
            }
            return kv;
        }
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, float value) {
        return put(key, value);
    }

    public boolean encode(String key, double value) {
        return put(key, value);
    }

    public boolean encode(String key, byte[] value) {
        return put(key, value == null ? null : value.clone());
    }

    public MMKV putStringSet(String key, Set<String> values) {
        put(key, values == null ? null : new HashSet<>(values));
        return this;
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public synchronized int decodeInt(String key, int defaultValue) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    /**
     * encode(key, 5) followed by decodeLong(key, 7) gives 7 here, because an Integer is not a
     * Long; MMKV keeps no type tag and reads the stored varint back as 5.
     */
    public synchronized long decodeLong(String key, long defaultValue) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : defaultValue;
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public synchronized float decodeFloat(String key, float defaultValue) {
        Object v = values.get(key);
        return v instanceof Float ? (Float) v : defaultValue;
    }

    public synchronized double decodeDouble(String key, double defaultValue) {
        Object v = values.get(key);
        return v instanceof Double ? (Double) v : defaultValue;
    }

    public synchronized byte[] decodeBytes(String key) {
        Object v = values.get(key);
        return v instanceof byte[] ? ((byte[]) v).clone() : null;
    }

    public Set<String> decodeStringSet(String key) {
        return decodeStringSet(key, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Object v = values.get(key);
        return v instanceof Set ? new HashSet<>((Set<String>) v) : defaultValue;
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public MMKV remove(String key) {
        removeValueForKey(key);
        return this;
    }

    public synchronized void removeValueForKey(String key) {
        if (values.remove(key) != null) {
            save();
        }
    }

    public synchronized void clearAll() {
        values.clear();
        save();
    }

    /** A null value removes the key and an empty key is refused, as in MMKV. */
    private synchronized boolean put(String key, Object value) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return save();
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = readString(in);
                byte type = in.readByte();
                Object value;
                switch (type) {
                    case T_STRING: value = readString(in); break;
                    case T_INT: value = in.readInt(); break;
                    case T_LONG: value = in.readLong(); break;
                    case T_BOOL: value = in.readBoolean(); break;
                    case T_FLOAT: value = in.readFloat(); break;
                    case T_DOUBLE: value = in.readDouble(); break;
                    case T_BYTES: value = readBytes(in); break;
                    case T_STRING_SET:
                        int size = in.readInt();
                        Set<String> set = new HashSet<>();
                        for (int j = 0; j < size; j++) {
                            set.add(readString(in));
                        }
                        value = set;
                        break;
                    default:
                        throw new IOException("unknown value type " + type + " in " + file);
                }
                values.put(key, value);
            }
        } catch (IOException e) {
            // A damaged file is dropped, as MMKV drops a file whose check fails.
            values.clear();
            android.util.Log.e("MMKV", "cannot read " + file + ", starting empty", e);
        }
    }

    private boolean save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Map.Entry<String, Object> e : values.entrySet()) {
                writeString(out, e.getKey());
                Object v = e.getValue();
                if (v instanceof String) {
                    out.writeByte(T_STRING);
                    writeString(out, (String) v);
                } else if (v instanceof Integer) {
                    out.writeByte(T_INT);
                    out.writeInt((Integer) v);
                } else if (v instanceof Long) {
                    out.writeByte(T_LONG);
                    out.writeLong((Long) v);
                } else if (v instanceof Boolean) {
                    out.writeByte(T_BOOL);
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof Float) {
                    out.writeByte(T_FLOAT);
                    out.writeFloat((Float) v);
                } else if (v instanceof Double) {
                    out.writeByte(T_DOUBLE);
                    out.writeDouble((Double) v);
                } else if (v instanceof byte[]) {
                    out.writeByte(T_BYTES);
                    writeBytes(out, (byte[]) v);
                } else {
                    Set<?> set = (Set<?>) v;
                    out.writeByte(T_STRING_SET);
                    out.writeInt(set.size());
                    for (Object s : set) {
                        writeString(out, (String) s);
                    }
                }
            }
            out.flush();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Each write serialises every entry and syncs the whole file to disk before the
            // rename, where MMKV appends the change to a memory-mapped file and leaves flushing to
            // the system.
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                bytes.writeTo(fos);
                fos.getFD().sync();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp + " to " + file);
            }
            return true;
        } catch (IOException e) {
            android.util.Log.e("MMKV", "cannot write " + file, e);
            return false;
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        writeBytes(out, s.getBytes(StandardCharsets.UTF_8));
    }

    private static String readString(DataInputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0) {
            throw new IOException("negative length");
        }
        byte[] b = new byte[len];
        in.readFully(b);
        return b;
    }
}
