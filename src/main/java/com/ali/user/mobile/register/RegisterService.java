/*
 * Keeps registration state in memory for the life of the process: the SMS code per mobile number,
 * one-time tokens mapped to the number they were issued for, and the accounts made, keyed by
 * number with their password. The steps go preVerify, sendSms, checkSms, regStatus and then
 * register. regStatus trades a right code for a token, and register spends the token and decrypts
 * the password with the private half of an RSA key pair made on first use. Every public method
 * that touches the maps or the key is synchronized on the single instance. Results carry 200 for
 * success and 400 with a memo for failure.
 */
package com.ali.user.mobile.register;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alipay.aliusergw.biz.shared.processer.register.vo.EmailActivateRes;
import com.alipay.aliusergw.biz.shared.processer.register.vo.RegPreVerifyRes;
import com.alipay.aliusergw.biz.shared.processer.register.vo.RegStatusRes;
import com.alipay.aliusergw.biz.shared.processer.register.vo.RegisterRes;
import com.alipay.aliusergw.biz.shared.processer.sms.SmsGwRes;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * The registration service of the sign-in stand-in, in this process: it checks a mobile number,
 * sends it an SMS code (this build has no SMS gateway: the code is shown on the device), checks the
 * code, and makes the account with the password that the page encrypted with its public key. The
 * account then signs in as any other; the IM server stand-in keeps its password from that first
 * sign-in.
 */
public class RegisterService {
    public static final int SUCCESS = 200;
    private static final int FAIL = 400;
    /**
     * Created with the class, so getInstance never returns null and all callers share one set of
     * maps.
     */
    private static final RegisterService instance = new RegisterService();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> accounts = new HashMap<String, String>();
    /**
     * Made by keys() on first use and held only in memory, so text encrypted with the public key
     * of an earlier process fails to decrypt.
     */
    private KeyPair keyPair;

    public static RegisterService getInstance() {
        return instance;
    }

    public synchronized RegPreVerifyRes preVerify(String countryCode, String mobile) {
        RegPreVerifyRes res = new RegPreVerifyRes();
        // A number must be 5 to 15 digits and nothing else; under country code 86 it must also be
        // exactly 11 digits. For example, a 10-digit number passes under another code but fails
        // under 86.
        if (TextUtils.isEmpty(mobile) || !mobile.matches("[0-9]{5,15}") || ("86".equals(countryCode) && mobile.length() != 11)) {
            res.resultStatus = FAIL;
            res.memo = "手机号码格式不正确";
        } else if (accounts.containsKey(mobile)) {
            res.resultStatus = FAIL;
            res.memo = "该手机号已注册";
        } else {
            res.resultStatus = SUCCESS;
        }
        return res;
    }

    public synchronized SmsGwRes sendSms(final Context context, String mobile) {
        SmsGwRes res = new SmsGwRes();
        if (TextUtils.isEmpty(mobile)) {
            res.resultStatus = FAIL;
            res.memo = "手机号码为空";
            return res;
        }
        // nextInt(1000000) gives 0 to 999999, and %06d pads it to six digits, so 4217 becomes
        // 004217.
        final String code = String.format("%06d", random.nextInt(1000000));
        // A new send overwrites the stored code, so only the latest code for a number checks out.
        smsCodes.put(mobile, code);
        // The toast is posted to the main looper so it shows whatever thread calls this; the
        // application context is used instead of the caller's.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), "短信验证码：" + code, Toast.LENGTH_LONG).show();
            }
        });
        res.resultStatus = SUCCESS;
        return res;
    }

    public synchronized SmsGwRes checkSms(String mobile, String code) {
        SmsGwRes res = new SmsGwRes();
        // An empty code never matches; for a number with no stored code the map gives null, which
        // no code equals.
        boolean right = !TextUtils.isEmpty(code) && code.equals(smsCodes.get(mobile));
        res.resultStatus = right ? SUCCESS : FAIL;
        res.memo = right ? null : "验证码错误";
        return res;
    }

    /**
     * After a right code: a one-time token that lets the account of mobile be made.
     */
    public synchronized RegStatusRes regStatus(String mobile, String code) {
        RegStatusRes res = new RegStatusRes();
        // Java monitors are reentrant, so calling the synchronized checkSms from here does not
        // block.
        if (checkSms(mobile, code).resultStatus != SUCCESS) {
            res.resultStatus = FAIL;
            res.memo = "验证码错误";
            return res;
        }
        // The code is removed once it is spent, so the same code cannot yield a second token.
        smsCodes.remove(mobile);
        res.token = UUID.randomUUID().toString();
        // register takes the number from this map through the token, not from its caller.
        tokens.put(res.token, mobile);
        res.resultStatus = SUCCESS;
        return res;
    }

    public synchronized String publicKey() {
        // The X.509-encoded public key as Base64 with no line breaks, so it fits in one string.
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public synchronized RegisterRes register(String token, String encryptedPassword) {
        RegisterRes res = new RegisterRes();
        // remove spends the token even when the password then fails to decrypt, so a new attempt
        // needs a new code.
        String mobile = tokens.remove(token);
        String password = decrypt(encryptedPassword);
        // decrypt gives null on any failure, and that counts as an invalid password.
        if (mobile == null || TextUtils.isEmpty(password)) {
            res.resultStatus = FAIL;
            res.memo = mobile == null ? "注册已失效，请重新获取验证码" : "密码无效";
            return res;
        }
        accounts.put(mobile, password);
        // The mobile number keys the account and is also returned as the user id.
        res.userId = mobile;
        res.resultStatus = SUCCESS;
        return res;
    }

    /**
     * No mail service stands behind this build: a registration by email is refused.
     */
    public EmailActivateRes emailRegister(String email) {
        EmailActivateRes res = new EmailActivateRes();
        res.resultStatus = FAIL;
        res.memo = "暂不支持邮箱注册";
        return res;
    }

    private KeyPair keys() {
        // Creation happens only from publicKey or register, both synchronized, so two threads
        // cannot both make a key.
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                // With PKCS#1 padding a 1024-bit key decrypts 128-byte blocks holding at most 117
                // bytes of plain text.
                generator.initialize(1024);
                keyPair = generator.generateKeyPair();
            } catch (Exception e) {
                // From publicKey this surfaces as an unchecked exception; in decrypt it is caught
                // with the rest and becomes null.
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    private String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys().getPrivate());
            // Decodes the Base64, decrypts, and reads the bytes as UTF-8; null or malformed text
            // throws and is returned as null.
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
