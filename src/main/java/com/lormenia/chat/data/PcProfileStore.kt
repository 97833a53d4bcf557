package com.lormenia.chat.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * The user's known PCs and which one is active. Each PC's token is kept under its own
 * entry in [SecureStore], not in the plain metadata; [load] still reads a token that
 * older metadata holds. All metadata stays in plain prefs so the active profile / cwd /
 * session can be read synchronously.
 */
class PcProfileStore(context: Context) {
    private val ctx = context.applicationContext
    private val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Return all profiles. Tokens are taken from [SecureStore] when present, otherwise
     * from the plain metadata; such a token is then copied into secure storage.
     */
    fun load(): List<PcProfile> {
        val raw = prefs.getString(KEY_PROFILES, "[]").orEmpty()
        val out = mutableListOf<PcProfile>()
        try {
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                var id = o.optString("id"); if (id.isBlank()) id = UUID.randomUUID().toString()
                // Prefer the token in SecureStore; fall back to the one in the metadata blob.
                val secureToken = SecureStore(ctx, id).get()
                val token = secureToken ?: o.optString("token")
                val baseUrl   = o.optString("baseUrl")
                val lanUrl    = o.optString("lanUrl").ifBlank { baseUrl }  // fallback to baseUrl
                val tsUrl     = o.optString("tailscaleUrl")
                val endpoints = o.optJSONArray("endpoints")?.let { arr ->
                    (0 until arr.length()).mapNotNull { arr.optString(it) }.filter { it.isNotBlank() }
                } ?: emptyList()
                // If tailscaleUrl is empty but endpoints contain ts entries, extract the first one.
                val effectiveTs = tsUrl.ifBlank { endpoints.firstOrNull { "100." in it } ?: "" }
                out += PcProfile(
                    id = id,
                    name = o.optString("name"),
                    baseUrl = baseUrl,
                    token = token,
                    mac = o.optString("mac"),
                    wolBroadcast = o.optString("wolBroadcast").ifBlank { "255.255.255.255" },
                    wolPort = o.optInt("wolPort", 9),
                    lastCwd = o.optString("lastCwd"),
                    lastSession = o.optString("lastSession"),
                    favoriteSessions = o.optJSONArray("favoriteSessions")?.let { arr ->
                        (0 until arr.length()).mapNotNull { arr.optString(it) }.filter { it.isNotBlank() }
                    } ?: emptyList(),
                    autoConnect = o.optBoolean("autoConnect", true),
                    favoriteModels = o.optJSONArray("favoriteModels")?.let { arr ->
                        (0 until arr.length()).mapNotNull { arr.optString(it) }
                    } ?: emptyList(),
                    modelUsageCounts = o.optJSONObject("modelUsageCounts")?.let { obj ->
                        mutableMapOf<String, Int>().apply {
                            val keys = obj.keys()
                            while (keys.hasNext()) {
                                val k = keys.next()
                                put(k, obj.optInt(k, 0))
                            }
                        }
                    } ?: emptyMap(),
                    fallbackModel = o.optString("fallbackModel"),
                    useDockerWol = o.optBoolean("useDockerWol", false),
                    dockerWolUrl = o.optString("dockerWolUrl"),
                    dockerWolToken = o.optString("dockerWolToken"),
                    lanUrl = lanUrl,
                    tailscaleUrl = effectiveTs,
                    endpoints = endpoints.filter { it != lanUrl && it != effectiveTs },  // store only extras
                )
                // Copy a plaintext token that SecureStore doesn't have yet into it.
                if (secureToken == null && token.isNotBlank()) {
                    SecureStore(ctx, id).put(token)
                }
            }
        } catch (_: Throwable) { /* keep the profiles read so far */ }
        return out
    }

    /**
     * Save all profiles. Each token is written to [SecureStore] (or cleared if
     * blank); the rest of the profile data goes to plain prefs.
     */
    fun save(profiles: List<PcProfile>) {
        val arr = JSONArray()
        for (p in profiles) {
            // Write (or clear) the token in secure storage.
            if (p.token.isNotBlank()) SecureStore(ctx, p.id).put(p.token)
            else SecureStore(ctx, p.id).clear()
            arr.put(JSONObject().apply {
                put("id", p.id); put("name", p.name); put("baseUrl", p.baseUrl)
                put("mac", p.mac); put("wolBroadcast", p.wolBroadcast); put("wolPort", p.wolPort)
                put("lastCwd", p.lastCwd); put("lastSession", p.lastSession)
                put("favoriteSessions", JSONArray().apply { p.favoriteSessions.forEach { put(it) } })
                put("autoConnect", p.autoConnect)
                put("favoriteModels", JSONArray().apply { p.favoriteModels.forEach { put(it) } })
                put("modelUsageCounts", JSONObject().apply { p.modelUsageCounts.forEach { (k, v) -> put(k, v) } })
                put("fallbackModel", p.fallbackModel)
                put("useDockerWol", p.useDockerWol)
                put("dockerWolUrl", p.dockerWolUrl)
                put("dockerWolToken", p.dockerWolToken)
                put("lanUrl", p.lanUrl)
                put("tailscaleUrl", p.tailscaleUrl)
                put("endpoints", JSONArray().apply { p.endpoints.forEach { put(it) } })
            })
        }
        prefs.edit().putString(KEY_PROFILES, arr.toString()).apply()
    }

    fun activeId(): String = prefs.getString(KEY_ACTIVE, "").orEmpty()

    fun setActiveId(id: String) { prefs.edit().putString(KEY_ACTIVE, id).apply() }

    fun clear() { prefs.edit().remove(KEY_PROFILES).remove(KEY_ACTIVE).apply() }

    companion object {
        private const val PREFS = "omp_pc_profiles"
        private const val KEY_PROFILES = "profiles"
        private const val KEY_ACTIVE = "active"
    }
}
