/*
 * Adds an Authorization header to every outgoing OkHttp request, and builds a new one for each
 * request. intercept calls getAuthToken, which reads the stored user name, password, user ID and
 * device ID through LicenseTools. getAuthToken packs these with a random nonce into JSON and hands
 * the JSON to encryptRequestDevice. That method derives an AES key with PBKDF2 from the user ID,
 * device ID and a fixed string, then encrypts with AES/CBC. It returns the salt, IV and ciphertext
 * as one Base64 string, which is prefixed with "Basic ".
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource

import android.content.Context
import android.util.Base64
import com.cyderel.account.LicenseTools
import com.cyderel.coredevelmodule.core.core_data.CoreRepository
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.koin.core.KoinComponent
import org.koin.core.inject

class ApiAuthInterceptor(private val context: Context) : Interceptor, KoinComponent {

    companion object {
        const val TAG = "ENCRYPT"
    }

    /**
     * Resolved lazily through Koin on first access.
     */
    private val repository: CoreRepository by inject()

    private fun encryptRequestDevice(request: String, userId: String, deviceId: String): String {
        val random = SecureRandom()

        // These 16 random bytes do three jobs: they are the PBKDF2 salt, they are put before the
        // plaintext, and they form the first 16 output bytes, where a reader needs them to derive
        // the same key.
        val aesKey = ByteArray(16).apply { random.nextBytes(this) } //128 bit random salt
        val passwordChar = (userId + deviceId + "SHARED_SECRET_PLACEHOLDER").toCharArray()

        // With 1000 iterations and a 256-bit length, PBKDF2 yields a 32-byte key, so the cipher
        // runs as AES-256.
        val spec = PBEKeySpec(passwordChar, aesKey, 1000, 256)

        val f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        val key = f.generateSecret(spec)
        val keySpec = SecretKeySpec(key.encoded, "AES")

        //Initialization Vector for AES/CBC
        val iv = ByteArray(16)
        random.nextBytes(iv)
        val ivParameterSpec = IvParameterSpec(iv)

        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)

        // The plaintext is the salt followed by the UTF-8 request; for example, 100 bytes of JSON
        // plus 16 of salt is 116 bytes, which PKCS7 pads to 128 bytes of ciphertext.
        val ciphertext = cipher.doFinal(aesKey + request.toByteArray(charset("UTF-8")))

        // Layout: salt (16) + IV (16) + ciphertext
        val finalCipher = ByteArray(ciphertext.size + 16 + 16)
        System.arraycopy(aesKey, 0, finalCipher, 0, 16)
        System.arraycopy(iv, 0, finalCipher, 16, 16)
        System.arraycopy(ciphertext, 0, finalCipher, 32, ciphertext.size)

        // Flag 0 is Base64.DEFAULT, which wraps lines, so the newlines are removed to keep the
        // token on one header line.
        return Base64.encodeToString(finalCipher, 0).replace("\n", "")
    }

    private fun getAuthToken(): String {
        val user: String = LicenseTools.getUserNameFromServer(context)
        val password: String = LicenseTools.getPasswd(context)
        val userId: String = LicenseTools.getUserIdStringStored(context)
        val deviceId: String = LicenseTools.getDeviceIdStringStored(context)

        // A fresh 32-hex-character UUID makes each token differ even when the credentials are the
        // same.
        val randomString: String = UUID.randomUUID().toString().replace("-", "")

        val auth = DeviceAuthorizationJson(
            randomString,
            user,
            password,
            userId,
            deviceId
        ).toJson()

        return "Basic " + encryptRequestDevice(auth, userId, deviceId)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        // Runs for every request, so each one gets a new salt, IV and nonce; header() replaces any
        // existing Authorization value.
        val builder: Request.Builder =
            original.newBuilder().header("Authorization", getAuthToken())
                .method(original.method(), original.body())
        return chain.proceed(builder.build())
    }

    private data class DeviceAuthorizationJson(

        @Expose @SerializedName("randomString") var randString: String,

        @Expose @SerializedName("userName") var userName: String,

        @Expose @SerializedName("userPassword") var userPass: String,

        @Expose @SerializedName("userId") var userId: String,

        @Expose @SerializedName("deviceId") var deviceId: String
    ) {
        fun toJson(): String = Gson().toJson(this)
    }
}
