/*
 * Provides static helpers for AES encryption with the Java crypto API and Android Base64, for
 * writing text or raw bytes into a "log" folder under the app cache directory, and for reading
 * bundled assets. test and ttt each generate a fresh 128-bit key, encrypt a fixed string with
 * AES/ECB/PKCS5Padding, and save the key and ciphertext through writeLog (appends text) or kk
 * (overwrites raw bytes). encrypt and decrypt instead take a key from the caller, and decrypt
 * expects raw ciphertext bytes rather than Base64 text. No state is kept between calls, because
 * every method builds its own Cipher and file handles.
 */
package com.core.edit_nativelib;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    public static final String ALGORITHM = "AES";

    /**
     * Returns the Base64 form of the generated key. The same key text is appended to 1.txt and the
     * ciphertext to 2.txt, so repeated calls add one entry per call to each file.
     */
    public static String test(Context context) {
        try {
            // 生成随机AES密钥
            KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
            // 128 bits yields a 16-byte key, so keyBytes has length 16 and encodedKey is 24 Base64
            // characters plus the line break that Base64.DEFAULT appends.
            keyGenerator.init(128);
            SecretKey secretKey = keyGenerator.generateKey();
            byte[] keyBytes = secretKey.getEncoded();
            String encodedKey = Base64.encodeToString(keyBytes, Base64.DEFAULT);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, ALGORITHM);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // 要加密的字符串
            String data = "A1:0F:A9:3D:11:5D:B5:CE:6E:3D:3C:72:61:FA:A4:17:1F:06:BE:1D:7C:D8:2B:E7:66:F1:B9:E6:F2:1A:40:89";
            // 加密
            byte[] encrypted = cipher.doFinal(data.getBytes());
            // 将加密后的字节数组转换为Base64字符串
            String encrypt = Base64.encodeToString(encrypted, Base64.DEFAULT);
            // The input is 32 hex pairs joined by colons, which is 95 ASCII bytes. PKCS5 padding
            // rounds this up to 96 bytes, six blocks, and Base64 turns those into 128 characters.
            Log.e("hello", "------encrypt:" + encrypt);
            //保存到log
            AESUtils.writeLog(context, encodedKey,"1.txt");
            AESUtils.writeLog(context, encrypt,"2.txt");
            return encodedKey;
        } catch (NoSuchAlgorithmException e) {
            // Each checked crypto exception is rethrown unchecked. Because the writes come after
            // encryption, a failure leaves both files untouched.
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends content to cache/log/fileName, creating the folder on first use. The text is written
     * in the platform default charset. IO errors are only printed, so the caller cannot tell
     * whether the write happened.
     */
    public static void writeLog(Context context,String content,String fileName) {
        // 获取应用内部cache目录
        File cacheDir = context.getApplicationContext().getCacheDir();
        // 创建log目录（这里以log文件夹为例）
        File logDir = new File(cacheDir, "log");
        if (!logDir.exists()) {
            // The result of mkdirs is ignored. If the folder cannot be made, opening the
            // FileWriter fails and the catch below handles it.
            logDir.mkdirs();
        }
        File logFile = new File(logDir,  fileName);
        // 写入log内容到log文件
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile, true); // true表示追加模式
            writer.append(content); // 将内容写入到文件中
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 确保文件关闭
            if (writer != null) {
                try {
                    // Closing in finally flushes the buffered text to disk, and it still runs when
                    // append throws.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Like test, but kk writes the raw 16 key bytes to 0.txt and the raw ciphertext to 2.txt, each
     * overwritten rather than appended. It then decrypts as a round-trip check. Any exception is
     * swallowed, so a failure only shows as missing log lines.
     */
    public static void ttt(Context context) {
        try {
            // 随机生成16字节（128位）的AES密钥
            KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
            keyGenerator.init(128);
            SecretKey secretKey = keyGenerator.generateKey();
            byte[] keyBytes = secretKey.getEncoded();
            kk(keyBytes,context,"0.txt");
            // 使用密钥字节数组构建密钥
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, ALGORITHM);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // 要加密的字符串
            String originalData = "a10fa93d115db5ce6e3d3c7261faa4171f06be1d7cd82be766f1b9e6f21a4089";
            // 加密
            byte[] encrypted = cipher.doFinal(originalData.getBytes());
            // 将加密后的字节数组转换为Base64字符串
            String encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);
            Log.e("hello", "Encrypted: " + encryptedString);
            // The 64-character hex string is already a multiple of 16 bytes, so PKCS5 adds a full
            // padding block and 80 bytes are written. This replaces anything test appended to the
            // same 2.txt.
            kk(encrypted,context,"2.txt");
            // 解码Base64字符串并解密
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // The cipher must be re-initialised in decrypt mode with the same key. Decoding the
            // Base64 text gives back the same 80 bytes, so the decrypted string equals
            // originalData.
            byte[] decrypted = cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));
            // 将解密后的字节数组转换为字符串
            String decryptedString = new String(decrypted);
            Log.e("hello", "Decrypted: " + decryptedString);
        } catch (Exception e) {
        }
    }

    /**
     * FileOutputStream without the append flag truncates the file, so each call keeps only the
     * latest bytes. try-with-resources closes the stream even if write throws.
     */
    public static void kk(byte[] value, Context context,String fileName) {
        // 获取应用内部cache目录
        File cacheDir = context.getApplicationContext().getCacheDir();
        // 创建log目录（这里以log文件夹为例）
        File logDir = new File(cacheDir, "log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File logFile = new File(logDir, fileName);
        try (FileOutputStream outputStream = new FileOutputStream(logFile)) {
            outputStream.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every line gets "\n" appended, so the result always ends with a newline, and CRLF endings
     * come back as LF. An empty asset yields "", while a missing or unreadable asset yields null.
     */
    public static String readAssetFileToString(Context context,String fileName) {
        AssetManager assetManager = context.getAssets();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            InputStream inputStream = assetManager.open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    /**
     * Copies the asset in 1024-byte chunks, so for example a 2500-byte file is read as 1024, 1024
     * and 452 bytes. Returns null if opening or reading fails.
     */
    public static byte [] readAssetFileToByteArray(Context context,String fileName) {
        AssetManager assetManager = context.getAssets();
        byte[] resultBytes = null;
        try {
            InputStream inputStream = assetManager.open(fileName);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024]; // 缓冲区大小
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            resultBytes = byteArrayOutputStream.toByteArray();
            inputStream.close();
            byteArrayOutputStream.close();
            return resultBytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }


    /**
     * The key is the default-charset bytes of secretKey, so it must encode to 16, 24 or 32 bytes
     * or init throws InvalidKeyException. Plain "AES" uses the provider's default mode and
     * padding.
     */
    public static String encrypt(String data, String secretKey) throws Exception {
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encryptedBytes = cipher.doFinal(data.getBytes());
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    /**
     * Takes raw ciphertext and raw key bytes, which matches what ttt stores in 2.txt and 0.txt
     * with the same transformation. Base64 text must be decoded by the caller first.
     */
    public static String decrypt(byte[] encryptedData, byte[] secretKey) throws Exception {
        SecretKeySpec key = new SecretKeySpec(secretKey, ALGORITHM);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decodedBytes = cipher.doFinal(encryptedData);
        return new String(decodedBytes);
    }
}
