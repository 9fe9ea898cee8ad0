// Stand-in for Bukkit's NamespacedKey: namespace:key, as in minecraft:entity.player.levelup.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    // As in Bukkit, a key with characters outside these throws, and so does an empty text in fromString.
    public NamespacedKey { if (!valid(namespace, key)) throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key); }
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    // Null when the text is no valid key; a missing namespace is minecraft.
    public static NamespacedKey fromString(String text) {
        if (text.isEmpty()) throw new IllegalArgumentException("Input string must not be empty");
        int colon = text.indexOf(':'); String namespace = colon <= 0 ? "minecraft" : text.substring(0, colon), key = text.substring(colon + 1);
        return valid(namespace, key) ? new NamespacedKey(namespace, key) : null;
    }
    private static boolean valid(String namespace, String key) { return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9/._-]+"); }
    public String getKey() { return key; }
    @Override public String toString() { return namespace + ":" + key; }
}
