/*
 * Builds JSON authorization payloads from stored credentials and encrypts request strings for
 * sending. The two create methods read the password from the "license.dat" preferences and pair it
 * with a fresh random nonce. The two encrypt methods then derive an AES-256 key with PBKDF2 from
 * caller-supplied identifiers plus guid. Each encrypts with a new salt and IV, and returns Base64
 * of salt, IV and ciphertext. A receiver can only decrypt if it rebuilds the same identifier
 * string and reads the salt and IV from the first 32 bytes.
 */
package com.cyderel.mobile.mobilesecurity.retrofit

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.cyderel.account.LicenseTools
import com.google.gson.Gson
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class AuthorizationRetrofitCalls {
    companion object {
        const val TAG = "ENCRYPT"
        const val guid = "<GUID_PLACEHOLDER>"
        const val saltVal = "<SALT_PLACEHOLDER>"
        /**
         * Returns the admin payload as a JSON string; only user and clientId come from the caller,
         * and the password is read from preferences.
         */
        fun createAuthAdminJson(user: String,
                                clientId: String,
                                ctx: Context) : String {
            val pref: SharedPreferences = ctx.getSharedPreferences("license.dat", Context.MODE_PRIVATE)
            val pass = LicenseTools.getPasswd(pref)
            val gson = Gson()
            // A UUID string is 36 chars; dropping its four dashes leaves a 32-hex-char nonce, new
            // on every call.
            return gson.toJson(AdminAuthorizationJson(UUID.randomUUID().toString().replace("-", ""),
                user,
                pass,
                clientId))
        }
        /**
         * Device variant: the user and device ids are read from storage instead of being passed
         * in, so it depends on them having been stored earlier.
         */
        fun createAuthDeviceJson(user: String,
                                 ctx: Context) : String {
            val pref: SharedPreferences = ctx.getSharedPreferences("license.dat", Context.MODE_PRIVATE)
            val pass = LicenseTools.getPasswd(pref)
            val userId = LicenseTools.getUserIdStringStored(ctx)
            val deviceId = LicenseTools.getDeviceIdStringStored(ctx)
            val gson = Gson()
            return gson.toJson(DeviceAuthorizationJson(UUID.randomUUID().toString().replace("-", ""),
                user,
                pass,
                userId,
                deviceId))
        }
        /**
         * Encrypts request under a key built from clientId+user+guid; the concatenation order is
         * part of the format the decrypting side must match.
         */
        fun encryptRequestAdmin(user: String, request: String, clientId: String) : String{
            val random = SecureRandom()
            // Salt generation 128 bits long
            val bSalt = ByteArray(16)
            random.nextBytes(bSalt)
            // for AES-256 key length should be is 256 bits, i.e.,
            // we require 32 bytes key.
            // The PBEKeySpec class implements a key specification
            // for a password-based-encryption key. It allows to specify
            // an iteration count and a key size.
            val key = PBEKeySpec((clientId+user+guid).toCharArray(), bSalt, 1000, 256)
                    .let {SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                            .generateSecret(it)
                            .encoded
                            .let {SecretKeySpec(it, "AES")}
                    }
            // key iv spec
            val iv = ByteArray(16)
            // A fresh IV per call keeps equal requests from producing equal ciphertext under CBC.
            random.nextBytes(iv)
            val ivspec = IvParameterSpec(iv)
            // Cipher creation
            val pkcs7 = "AES/CBC/PKCS7Padding"
            val cipher = Cipher.getInstance(pkcs7)
            cipher.init(Cipher.ENCRYPT_MODE, key, ivspec)
            // The salt is also prepended to the plaintext
            val encryptedText = cipher.doFinal(bSalt+request.toByteArray(Charset.forName("UTF-8")) )
            // Returning the encrypted text as well as the salt
            // and iv
            val enc = encryptedText.size
            // Layout is salt at 0–15, IV at 16–31 and ciphertext from 32; in the example that is
            // 80 bytes in total.
            var output = ByteArray(enc+16+16)
            System.arraycopy(bSalt, 0, output, 0, 16);
            System.arraycopy(iv, 0, output, 16, 16);
            System.arraycopy(encryptedText, 0, output, 32, enc);
            // Base64.DEFAULT breaks lines every 76 chars, so the newlines are removed to give one
            // line (108 chars for 80 bytes).
            return Base64.encodeToString(output, Base64.DEFAULT).replace("\n","")
        }
        /**
         * Same output format as encryptRequestAdmin, but the key comes from userId+deviceId+guid.
         */
        fun encryptRequestDevice(request: String, userId: String, deviceId: String) : String{
            val random = SecureRandom()
            // Salt generation 128 bits long
            val bSalt = ByteArray(16)
            random.nextBytes(bSalt)
            // for AES-256 key length should be is 256 bits, i.e.,
            // we require 32 bytes key.
            // The PBEKeySpec class implements a key specification
            // for a password-based-encryption key. It allows to specify
            // an iteration count and a key size.
            val key = PBEKeySpec((userId+deviceId+guid).toCharArray(), bSalt, 1000, 256)
                    .let {SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                            .generateSecret(it)
                            .encoded
                            .let {SecretKeySpec(it, "AES")}
                    }
            // key iv spec
            val iv = ByteArray(16)
            random.nextBytes(iv)
            val ivspec = IvParameterSpec(iv)
            // Cipher creation
            val pkcs7 = "AES/CBC/PKCS7Padding"
            val cipher = Cipher.getInstance(pkcs7)
            cipher.init(Cipher.ENCRYPT_MODE, key, ivspec)
            // The salt is also prepended to the plaintext
            val encryptedText = cipher.doFinal(bSalt+request.toByteArray(Charset.forName("UTF-8")) )
            // Returning the encrypted text as well as the salt
            // and iv
            val enc = encryptedText.size
            var output = ByteArray(enc+16+16)
            System.arraycopy(bSalt, 0, output, 0, 16);
            System.arraycopy(iv, 0, output, 16, 16);
            System.arraycopy(encryptedText, 0, output, 32, enc);

            return Base64.encodeToString(output, Base64.DEFAULT).replace("\n","")
        }
    }
}
