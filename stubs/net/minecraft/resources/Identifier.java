// Stand-in for Minecraft's Identifier (a namespaced id): only what the mod and the host call.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }

    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }

    /** "ns:path" or "path"; null when a character isn't allowed in an id. */
    public static Identifier tryParse(String s) {
        int c = s.indexOf(':');
        String ns = c < 0 ? "minecraft" : s.substring(0, c), p = s.substring(c + 1);
        return ns.matches("[a-z0-9_.-]+") && p.matches("[a-z0-9_./-]*") ? new Identifier(ns, p) : null;
    }

    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
}
