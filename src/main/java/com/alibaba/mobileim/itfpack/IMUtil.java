/*
 * Static helpers with no shared state. They format a packed IPv4 address as dotted text,
 * GZIP-compress and expand whole byte arrays in memory, and encrypt or decrypt with single DES in
 * ECB mode over 8-byte blocks. They also widen signed bytes and shorts to unsigned values.
 * desEncrypt and desDecrypt need the same key for a round trip.
 */
package com.alibaba.mobileim.itfpack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class IMUtil {

    /**
     * 将int型的ip地址，转换为点式的string
     */
    public static String IntIp2String(long ip)
    {

        String a0 = new String(String.valueOf(ip & 0xFF));
        String a1 = new String(String.valueOf((ip >> 8) & 0xFF));
        String a2 = new String(String.valueOf((ip >> 16) & 0xFF));
        String a3 = new String(String.valueOf((ip >> 24) & 0xFF));

        String ip_str = a0 + "." + a1 + "." + a2 + "." + a3;

        return ip_str;
    }
    
    public static byte[] CompressData(byte[] byData) throws IOException{
        byte[] byRet = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(bos);
        zos.write(byData);
        // finish writes the GZIP trailer before bos is read. Closing the GZIP stream also closes
        // bos, but a ByteArrayOutputStream can still be read after close.
        zos.finish();
        zos.close();
        byRet = bos.toByteArray();
        bos.close();
        
        return byRet;
    }

    public static byte[] DeCompressData(byte[] byData) throws IOException{
        byte[] byRet = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(byData);
        GZIPInputStream zis = new GZIPInputStream(bis);
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int iLen;
        // Reads until the stream reports no more data, holding the whole expanded result in
        // memory. Input that is not GZIP data fails with an IOException.
        while((iLen=zis.read(buffer))>0){
        bos.write(buffer,0,iLen);
        }
        zis.close();
        byRet = bos.toByteArray();
        bos.close();
        return byRet;
    }
        
    /**
     * No padding is used, so every input to doFinal in either DES method must be a multiple of 8
     * bytes long.
     */
    private static final String DES = "DES/ECB/NoPadding";
    
    /**
     * Description 根据键值进行加密
     * @param key 加密键byte数组
     */
    public static byte[] desEncrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int iDataLen = data.length;
        byte[] dataTmp = data;
        // Zero-pads to the next multiple of 8. For 13 bytes, iDataLen becomes 21 and the buffer 21
        // - 5 = 16 bytes, with bytes 13 to 15 zero. desDecrypt gives back all 16 bytes.
        if (data.length % 8 != 0){
            iDataLen += 8;
            dataTmp = new byte[iDataLen - (data.length % 8)];
            System.arraycopy(data, 0, dataTmp, 0, data.length);
            for (int i = data.length; i < dataTmp.length; i++)
                dataTmp[i] = 0;
        }
        else{
            dataTmp = data.clone();
        }
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom(key);

        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);

        // 创建一个密钥工程 然后用它把DESKeySpec转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // DESKeySpec uses only the first 8 key bytes and throws InvalidKeyException if fewer are
        // given.
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(DES);

        // 用密钥与随机数源初始化Cipher
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        return cipher.doFinal(dataTmp);
    }

    /**
     * Description 根据键值进行解密
     * @param key 加密键byte数组
     */
    public static byte[] desDecrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom(key);

        // 从原始密钥数据创建SecretKey对象
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(DES);

        // 用密钥与随机数源初始化Cipher
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

        // Input whose length is not a multiple of 8 fails here with IllegalBlockSizeException.
        return cipher.doFinal(data);
    }
    
    public static short toUnsigned(byte s)
    {
        // Adds 256 to negative bytes: (byte)0xFF, which is -1, becomes 255.
        int v = s;
        if (s < 0)
        {
            v += 256;
        }
        return (short)v;
    }

    public static int toUnsigned(short s)
    {
        // Same for shorts with 65536: -1 becomes 65535.
        int v = s;
        if (s < 0)
        {
            v += 65536;
        }
        return v;
    }
    

}
