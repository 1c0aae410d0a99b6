/*
 * Builds the ordered list of API base URLs from the built-in default endpoints followed by domains
 * stored in preferences, and keeps that stored list up to date from a version-check response.
 * persistFromVersionResponse unwraps the JSON, reads the encrypted ApiDomains field, decrypts it
 * with AES-GCM and saves the plaintext comma-separated list; an empty field clears the saved list
 * instead. resolveUrls reads that plaintext back, and every entry from either source is trimmed
 * and stripped of trailing slashes. One shared seen-set drops duplicates across both sources while
 * keeping the order in which entries first appear.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.config.EndpointPrefs;

public final class ApiDomainsHelper {
   /**
    * IV lengths are tried in this order, so a 12-byte IV is attempted before a 16-byte one.
    */
   private static final int[] ivLengths = new int[]{12, 16};

   public static List<String> resolveUrls(Context context) {
      LinkedHashSet<String> seen = new LinkedHashSet<>();
      List<String> urls = new ArrayList<>();
      addDomains(urls, seen, EndpointPrefs.defaultEndpoints);
      // parseDomains has already normalized and deduplicated, and normalizing again changes
      // nothing, so only cross-source duplicates are removed here.
      addAllDomains(urls, seen, parseDomains(loadPlainDomains(context)));
      Log.d("ApiDomainsHelper", "resolve urls total=" + urls.size());
      return urls;
   }

   /**
    * A null or empty value yields an immutable empty list; ",x/ ,x" yields ["x"] because the blank
    * part is skipped and the second "x" is a duplicate.
    */
   static List<String> parseDomains(String value) {
      if (TextUtils.isEmpty(value)) {
         return Collections.<String>emptyList();
      } else {
         String[] parts = value.split(",");
         ArrayList<String> result = new ArrayList<>();
         LinkedHashSet<String> seen = new LinkedHashSet<>();
         for(String part : parts) {
            String domain = normalizeUrl(part);
            if (!TextUtils.isEmpty(domain) && seen.add(domain)) {
               result.add(domain);
            }
         }

         return result;
      }
   }

   /**
    * A null array is ignored, so a missing default list leaves only the stored domains.
    */
   private static void addDomains(List<String> target, Set<String> seen, String[] domains) {
      if (domains != null) {
         for(String raw : domains) {
            String domain = normalizeUrl(raw);
            if (!TextUtils.isEmpty(domain) && seen.add(domain)) {
               target.add(domain);
            }
         }

      }
   }

   private static void addAllDomains(List<String> target, Set<String> seen, List<String> domains) {
      if (domains != null) {
         for(String raw : domains) {
            String domain = normalizeUrl(raw);
            if (!TextUtils.isEmpty(domain) && seen.add(domain)) {
               target.add(domain);
            }
         }

      }
   }

   // AES-GCM with a SHA-256 key of the passphrase; the IV (12 or 16 bytes) precedes the cipher text.
   static String decryptDomains(String encoded, String passphrase) {
      // Null input is treated like blank input and produces null.
      String trimmed = "";
      if (encoded != null) {
         trimmed = encoded.trim();
      }

      if (TextUtils.isEmpty(trimmed)) {
         return null;
      } else {
         byte[] key;
         try {
            // A null passphrase is hashed as the empty string; the 32-byte SHA-256 digest serves
            // directly as an AES-256 key.
            key = MessageDigest.getInstance("SHA-256").digest((passphrase == null ? "" : passphrase).getBytes(StandardCharsets.UTF_8));
         } catch (Exception e) {
            return null;
         }

         byte[] payload;
         try {
            // Malformed Base64 returns null rather than throwing.
            payload = Base64.decode(trimmed, Base64.DEFAULT);
         } catch (IllegalArgumentException e) {
            return null;
         }

         // Anything shorter than the 16-byte GCM tag cannot be valid.
         if (payload.length < 16) {
            return null;
         } else {
            for(int ivLength: ivLengths) {
               // The payload must exceed IV plus tag, leaving at least one byte of plaintext. A
               // 40-byte payload is first split into a 12-byte IV and 28 bytes of ciphertext with
               // tag, which yields 12 plaintext bytes if authentication passes.
               if (payload.length > ivLength + 16) {
                  byte[] iv = Arrays.copyOfRange(payload, 0, ivLength);
                  byte[] cipherText = Arrays.copyOfRange(payload, ivLength, payload.length);

                  try {
                     Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                     cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
                     return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
                  } catch (Exception e) {
                     // A tag mismatch or any other failure with this IV length moves on to the
                     // next length.
                     continue;
                  }
               }
            }

            // Reached only when every IV length failed or the payload was too short for all of
            // them.
            return null;
         }
      }
   }

   public static String loadPlainDomains(Context context) {
      // A null context or any preferences error yields an empty string, which parseDomains turns
      // into an empty list.
      if (context == null) return "";
      try {
         SharedPreferences shared = context.getSharedPreferences("shenma", Context.MODE_PRIVATE);
         return shared.getString("api_domains_plaintext", "").trim();
      } catch (Exception e) {
         return "";
      }
   }

   public static void persistFromVersionResponse(Context context, String response) {
      // Does nothing when there is no context or no response body.
      if (context == null || TextUtils.isEmpty(response)) return;
      try {
         JSONObject root = new JSONObject(response);
         JSONObject data = unwrapData(root);
         String encrypted = readApiDomains(data);
         if (TextUtils.isEmpty(encrypted)) {
            // An empty field on the server clears the saved list, so resolveUrls falls back to the
            // defaults alone.
            clearPlainDomains(context);
            Log.d("ApiDomainsHelper", "cleared apiDomains (empty from server)");
            return;
         }
         String plain = decryptDomains(encrypted, "API_DOMAINS_KEY_PLACEHOLDER");
         if (plain == null) plain = "";
         else plain = plain.trim();
         // If decryption fails, the previously saved list is left as it was, unlike the
         // empty-field case above.
         if (TextUtils.isEmpty(plain)) {
            Log.w("ApiDomainsHelper", "persist failed: decrypt empty");
            return;
         }
         SharedPreferences shared = context.getSharedPreferences("shenma", Context.MODE_PRIVATE);
         // apply() writes to disk in the background, but the new value is visible at once to later
         // getString calls.
         shared.edit().putString("api_domains_plaintext", plain).apply();
         Log.d("ApiDomainsHelper", "persist ok len=" + plain.length());
      } catch (Exception e) {
         // JSON parse errors and any other failures are logged and swallowed, and the saved list
         // is left unchanged.
         Log.w("ApiDomainsHelper", "persistFromVersionResponse: " + e.getMessage());
      }
   }

   public static void clearPlainDomains(Context context) {
      if (context == null) return;
      try {
         SharedPreferences shared = context.getSharedPreferences("shenma", Context.MODE_PRIVATE);
         shared.edit().remove("api_domains_plaintext").apply();
      } catch (Exception e) {
         // ignore
      }
   }

   /** 优先 responseData，其次 data，否则视作顶层 */
   private static JSONObject unwrapData(JSONObject root) {
      // Prefers a responseData object, then a data object, and otherwise reads fields from the top
      // level.
      if (root == null) return null;
      JSONObject data = root.optJSONObject("responseData");
      if (data != null) return data;
      data = root.optJSONObject("data");
      if (data != null) return data;
      return root;
   }

   private static String readApiDomains(JSONObject data) {
      if (data == null) return "";
      // 接口字段：ApiDomains
      String encrypted = data.optString("ApiDomains", "").trim();
      if (!TextUtils.isEmpty(encrypted)) return encrypted;
      return data.optString("apiDomains", "").trim();
   }

   static String normalizeUrl(String url) {
      if (url == null) return "";
      String trimmed = url.trim();
      while (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);
      return trimmed;
   }
}
