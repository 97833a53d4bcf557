package com.lormenia.chat.data

/**
 * Helpers de ruta: una ruta es un String que termina donde ya no se puede
 * subir: "/" o "C:\".
 */
object FsPaths {
    fun sep(path: String): String =
        if (path.contains('\\') || (path.length >= 2 && path[1] == ':')) "\\" else "/"

    fun join(base: String, vararg parts: String): String {
        var out = base
        for (p in parts) {
            if (p.isEmpty()) continue
            val seg = p.trim('/', '\\')
            if (seg.isEmpty()) continue
            out = when {
                out.isEmpty() -> seg
                out.endsWith("\\") || out.endsWith("/") -> out + seg
                else -> out + sep(out) + seg
            }
        }
        return out
    }

    fun fileName(path: String): String {
        val p = path.trimEnd('/', '\\')
        val i = maxOf(p.lastIndexOf('\\'), p.lastIndexOf('/'))
        return if (i >= 0) p.substring(i + 1) else p
    }

    /** Padre; "" si ya no se puede subir (raíz). */
    fun parent(path: String): String {
        val p = path.trimEnd('/', '\\')
        if (p.isEmpty() || p == "/") return ""            // raíz de Linux
        if (p.length == 2 && p[1] == ':') return ""       // ya estás en e.g. "C:"
        val i = maxOf(p.lastIndexOf('\\'), p.lastIndexOf('/'))
        if (i < 0) return ""
        if (i == 0) return "/"                            // hijo de "/"
        val par = p.substring(0, i)
        return if (par.length == 2 && par[1] == ':') "$par\\" else par
    }

    /** ¿`child` está estrictamente dentro de `parent`? (sin distinguir mayúsculas ni separadores). */
    fun isInside(child: String, parent: String): Boolean {
        if (parent.isBlank()) return false
        fun n(s: String) = s.replace('\\', '/').trimEnd('/').lowercase()
        val c = n(child); val par = n(parent)
        return c != par && c.startsWith("$par/")
    }

    /** "dibujo.png" → "dibujo (1).png" si el nombre ya existe. */
    fun uniqueName(name: String, taken: Set<String>): String {
        if (taken.none { it.equals(name, ignoreCase = true) }) return name
        val dot = name.lastIndexOf('.')
        val (base, ext) = if (dot > 0) name.substring(0, dot) to name.substring(dot) else name to ""
        var i = 1
        while (true) {
            val cand = "$base ($i)$ext"
            if (taken.none { it.equals(cand, ignoreCase = true) }) return cand
            i++
        }
    }

    /** Migas: cada segmento con su ruta acumulada, de la raíz a la actual. */
    fun breadcrumbs(path: String): List<String> {
        if (path.isBlank()) return emptyList()
        val s = sep(path)
        var acc = if (s == "\\" && path.length >= 2 && path[1] == ':') path.substring(0, 2) + "\\"
        else if (s == "/") "/" else ""
        val rest = path.removePrefix(acc).trim('/', '\\').split('/', '\\').filter { it.isNotBlank() }
        val out = mutableListOf<String>()
        for (seg in rest) {
            acc = if (acc.isEmpty()) seg else join(acc, seg)
            out += acc
        }
        return out
    }
}
