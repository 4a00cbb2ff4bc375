/*
 * Builds a device-authorization JSON from stored license credentials and encrypts a request string
 * into Base64 text. The two functions share no state. Every call draws fresh random values, so
 * equal inputs give different outputs.
 */
package com.cyderel.mobile.backup.retrofit

import android.content.Context
import android.util.Base64
import com.cyderel.account.LicenseTools
import com.google.gson.Gson
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class AuthorizationBackupCalls {


    companion object {
        const val TAG = "BKP-ENCRYPT"
        const val guid = "<BACKUP_AUTH_GUID>"
        /**
         * Each call makes a new randomString from a random UUID with its dashes removed, which
         * leaves 32 hex characters.
         */
        fun createAuthDeviceJson(user: String, ctx: Context, deviceID: String): String {
            val prefs = ctx.getSharedPreferences("license.dat", 0)
            val pass = LicenseTools.getPasswd(prefs)
            val userId = LicenseTools.getUserIdStringStored(ctx)
            val gson = Gson()
            var randomString = UUID.randomUUID().toString()
            randomString = randomString.replace("-", "")
            return gson.toJson(
                DeviceAuthorizationJson(randomString, user, pass, userId, deviceID)
            )
        }
        /**
         * The salt and IV are drawn fresh on every call and are written as the first 32 bytes of
         * the output.
         */
        fun encryptRequestDevice(request: String, userId: String, deviceId: String): String {
            val secureRandom = SecureRandom()
            val salt = ByteArray(16)
            secureRandom.nextBytes(salt)
            // The key password is userId, deviceId and guid joined with no separator.
            val passwordKey = """$userId$deviceId$guid""".toCharArray()
            // 1000 PBKDF2 iterations with a 256-bit length give a 32-byte key, so the cipher runs
            // AES-256.
            val keySpec = PBEKeySpec(passwordKey, salt, 1000, 256)
            val skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            val secret = skf.generateSecret(keySpec)
            val encoded = secret.encoded
            val secretKKey: SecretKey = SecretKeySpec(encoded, "AES")
            val initializationVector = ByteArray(16)
            secureRandom.nextBytes(initializationVector)
            val iv = IvParameterSpec(initializationVector)
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKKey, iv)
            // The plaintext is the salt followed by the UTF-8 request. For example, a 100-byte
            // request makes 116 bytes, which pad to 128, so finalCipher holds 160 bytes and Base64
            // gives 216 characters.
            val encrypted = cipher.doFinal(salt + request.toByteArray(Charset.forName("UTF-8")))
            // Layout: 16-byte salt, 16-byte IV, then the ciphertext
            val finalCipher = ByteArray(encrypted.size + 32)
            System.arraycopy(salt, 0, finalCipher, 0, 16)
            System.arraycopy(initializationVector, 0, finalCipher, 16, 16)
            System.arraycopy(encrypted, 0, finalCipher, 32, encrypted.size)
            // Base64.DEFAULT wraps its output into lines, so the newlines are removed to give a
            // single line.
            return Base64.encodeToString(finalCipher, Base64.DEFAULT).replace("\n", "")
        }

    }

}
