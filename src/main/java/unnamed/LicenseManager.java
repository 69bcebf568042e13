/*
 * Tracks whether this plugin's license key is accepted and gates features on that result. The key
 * comes from the config's license-key or is adopted from a key another plugin shares through
 * SharedLicenseLookup. validate sends the key in a GET request off the main thread and updates the
 * volatile status, timestamp and message. isLocked and sendLockedMessage read those on the main
 * thread. A 200 answer without the active marker locks at once, while network errors leave the
 * status as it was.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class LicenseManager {
    private static final String API_URL = xorDecode();
    /**
     * Keys are uppercased before comparison, so a config still holding one of these template texts
     * in any case counts as having no key.
     */
    private static final Set<String> PLACEHOLDER_KEYS = Set.of(
            "PUT DONUTUTILS LICENSE HERE",
            "PUT YOUR LICENSE KEY HERE",
            "PUT DONUTSHOP LICENSE HERE",
            "PUT DONUTSPAWNERS LICENSE HERE");

    // XOR-decodes the licensing server URL.
    private static String xorDecode() {
        byte[] encoded = {};
        byte[] keyBytes = "DonutShop".getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            // Each byte is XORed with the key byte at the same index modulo the key length, so the
            // key repeats over the whole input.
            out[i] = (byte) (encoded[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(out, StandardCharsets.ISO_8859_1);
    }
 
    /**
     * These fields are volatile because the asynchronous validation task writes them while
     * main-thread callers of isLocked and the getters read them.
     */
    private volatile LicenseStatus status = LicenseStatus.UNCHECKED;
    // 0 = never validated; otherwise the time of the last successful validation
    private volatile long checkedAt = 0L;
    private volatile String statusMessage = "The license has not been checked yet.";
    /**
     * The lookup gets the key reader, the blank test and onSharedKey as callbacks, so a key it
     * picks up later goes through onSharedKey.
     */
    private final SharedLicenseLookup sharedLookup;

    public LicenseManager() {
        DonutSpawners plugin = DonutSpawners.getInstance();
        this.sharedLookup = new SharedLicenseLookup(plugin,
                LicenseManager::getLicenseKey, LicenseManager::isBlank, this::onSharedKey);

        // Adopt a key shared by another plugin when none is configured here.
        String shared = sharedLookup.readKey();
        // A shared key is adopted only when the local key is blank or a placeholder and the shared
        // one is non-empty. It is saved to config so later getLicenseKey calls see it.
        if (isBlank(getLicenseKey()) && !shared.isEmpty()) {
            plugin.getConfig().set("license-key", shared);
            plugin.saveConfig();
            plugin.getLogger().info("Using the shared license key from " + sharedLookup.sourceName() + ".");
        }
        sharedLookup.check();
    }

    public LicenseStatus getStatus() {
        return status;
    }

    private static String getLicenseKey() {
        String key = DonutSpawners.getInstance().getConfig().getString("license-key", "");
        // A null value becomes "" and surrounding whitespace is trimmed, so isBlank and the
        // request always receive a non-null, trimmed key.
        return key == null ? "" : key.trim();
    }

    private static boolean isBlank(String key) {
        // The trimmed key "put your license key here" uppercases to a placeholder, so it counts as
        // blank.
        return key.isEmpty() || PLACEHOLDER_KEYS.contains(key.toUpperCase());
    }

    /**
     * Negative hours are clamped to 0 before conversion, so 24 hours gives 86,400,000 ms and -5
     * gives 0.
     */
    private long graceMillis() {
        // Defaults to 24 hours
        return Math.max(0L, DonutSpawners.getInstance().getConfig().getLong("license.offline-grace-hours", 24L)) * 3_600_000L;
    }

    /**
     * Synchronous gate using the cached validation result.
     */
    public boolean isLocked() {
        // A blank or placeholder key is always locked, whatever the cached status says.
        if (isBlank(getLicenseKey())) return true;

        // VALID never locks, and network errors never move it out of VALID. The grace rule below
        // therefore applies only to UNCHECKED with a nonzero checkedAt, as after setKey or a
        // shared key resets the status. For example, with a 24-hour grace, a success 30 hours ago
        // locks, while checkedAt 0 stays unlocked.
        if (status == LicenseStatus.VALID) return false;

        // REJECTED after a definitive server "denied" answer: locked immediately.
        if (status == LicenseStatus.REJECTED) return true;

        // Unchecked: locked only once the last successful validation is older than the grace window.
        return checkedAt != 0L && System.currentTimeMillis() - checkedAt > graceMillis();
    }

    /**
     * Sends the locked message if the plugin is locked; returns true when it was.
     * UNCHECKED stays allowed through isLocked().
     */
    public boolean notifyIfLocked(CommandSender sender) {
        // Delegates to isLocked, so UNCHECKED within grace or never validated returns false and
        // sends nothing.
        if (!isLocked()) return false;

        sendLockedMessage(sender);
        return true;
    }

    public void validate(boolean notifyAdmins) {
        validate(notifyAdmins, null);
    }

    public void validate(boolean notifyAdmins, Consumer<LicenseStatus> afterCheck) {
        final String key = getLicenseKey();
        // A blank key is rejected without any network request. Here afterCheck runs at once on the
        // caller's thread, while the network path calls it later on the main thread.
        if (isBlank(key)) {
            reject("No license key is set in config.yml.", notifyAdmins);
            if (afterCheck != null) afterCheck.accept(LicenseStatus.REJECTED);
            return;
        }

        // The request runs off the main thread, and the status fields are written from this worker
        // thread.
        Bukkit.getScheduler().runTaskAsynchronously(DonutSpawners.getInstance(), () -> {
            LicenseStatus resolved;
            try {
                // The key is URL-encoded as the only query parameter.
                URL url = new URL(API_URL + "?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8));
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // The connect and read timeouts of 5000 ms each bound how long one check can hang
                // on a dead server.
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);

                int code = con.getResponseCode();
                if (code == 200) {
                    StringBuilder body = new StringBuilder();
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                        String line;
                        while ((line = in.readLine()) != null) body.append(line);
                    }

                    // Success is a plain substring match on "active":true, with no JSON parsing. A
                    // body written as "active": true, with a space, counts as a rejection.
                    if (body.toString().contains("\"active\":true")) {
                        status = LicenseStatus.VALID;
                        checkedAt = System.currentTimeMillis();
                        statusMessage = null;
                        resolved = LicenseStatus.VALID;
                        DonutSpawners.getInstance().getLogger().info("License validated successfully.");
                    } else {
                        // A 200 answer without the marker is the one server reply that sets
                        // REJECTED. Other HTTP codes go to offline handling instead.
                        reject("The licensing server rejected this key. Make sure you are in the Discord server.", notifyAdmins);
                        resolved = LicenseStatus.REJECTED;
                    }
                } else {
                    // Any other HTTP status is treated as unreachable, not as a rejection.
                    resolved = handleOfflineError("licensing server returned HTTP " + code);
                }
                con.disconnect();
            } catch (Exception e) {
                // Timeouts, DNS failures and malformed URLs all go to offline handling, which
                // leaves the status unchanged.
                resolved = handleOfflineError(e.getClass().getSimpleName() + ": " + e.getMessage());
            }

            // Consumers may do Bukkit API work (e.g. opening an inventory), which
            // must happen on the main thread.
            if (afterCheck != null) {
                final LicenseStatus finalResolved = resolved;
                // The resolved value is handed to the main thread, so afterCheck can safely call
                // the Bukkit API.
                Bukkit.getScheduler().runTask(DonutSpawners.getInstance(), () -> afterCheck.accept(finalResolved));
            }
        });
    }

    private void reject(String message, boolean notifyAdmins) {
        // The message set here is what sendLockedMessage and getStatusMessage show. The console
        // banner is printed only when notifyAdmins is true.
        status = LicenseStatus.REJECTED;
        statusMessage = message;
        if (notifyAdmins) logLocked(message);
    }

    /**
     * Network errors and unexpected HTTP responses never change the status. A key
     * that was validated before keeps working while the server is unreachable.
     */
    private LicenseStatus handleOfflineError(String reason) {
        // The message is updated even though the status is not, so a later locked message shows
        // the network reason.
        statusMessage = "Could not reach the licensing server (" + reason + ").";
        if (status == LicenseStatus.VALID) {
            // Ages are whole hours rounded down, so a success 30.5 hours ago reports 30.
            long ageHours = (System.currentTimeMillis() - checkedAt) / 3_600_000L;
            DonutSpawners.getInstance().getLogger().warning(statusMessage
                    + " Keeping the last successful validation (" + ageHours + "h old); grace window is "
                    + graceMillis() / 3_600_000L + "");
            // When the status was VALID, VALID comes back. Otherwise the current UNCHECKED or
            // REJECTED status is returned unchanged.
            return LicenseStatus.VALID;
        }

        // Log the reason; the status stays as it was.
        DonutSpawners.getInstance().getLogger().severe(statusMessage);
        return status;
    }

    private void logLocked(String reason) {
        Logger logger = DonutSpawners.getInstance().getLogger();
        logger.severe("========================================");
        logger.severe("             DONUTSPAWNERS LOCKED            ");
        logger.severe(reason);
        logger.severe("The license is completely FREE.");
        logger.severe("");
        logger.severe("Then run: /link <your-key>");
        logger.severe("========================================");
    }

    /**
     * The trimmed key is written to config and the status reset to UNCHECKED before validation.
     * The callback receives true only for VALID: at once for a blank key, otherwise later on the
     * main thread.
     */
    public void setKey(String key, Consumer<Boolean> callback) {
        DonutSpawners plugin = DonutSpawners.getInstance();
        sharedLookup.saveKey(key);
        plugin.getConfig().set("license-key", key.trim());
        plugin.saveConfig();
        status = LicenseStatus.UNCHECKED;
        validate(false, result -> callback.accept(result == LicenseStatus.VALID));
    }

    /** Adopts + saves a key auto-detected from another plugin, then validates it. */
    private void onSharedKey(String key) {
        DonutSpawners plugin = DonutSpawners.getInstance();
        plugin.getLogger().info("Picked up the shared license key from " + sharedLookup.sourceName() + ", validating it...");
        plugin.getConfig().set("license-key", key);
        plugin.saveConfig();
        // Resetting to UNCHECKED makes isLocked use the grace rule until the new answer arrives.
        status = LicenseStatus.UNCHECKED;
        validate(false, result -> {
            if (result == LicenseStatus.VALID) {
                plugin.getLogger().info("The shared license key was accepted.");
            } else {
                // statusMessage is read on the main thread after the check has run, so it reflects
                // this attempt's rejection or network reason.
                plugin.getLogger().warning("The shared license key was not accepted (" + result + "): " + statusMessage);
            }
        });
    }

    public void startSharedLookup() {
        sharedLookup.start();
    }

    /** Shared block shown (with reason) whenever a feature is used while locked. */
    public void sendLockedMessage(CommandSender sender) {
        // After a success statusMessage is null, and List.of rejects null elements, so a generic
        // line replaces it.
        List<String> lines = List.of(
                "",
                "&e&l             DONUTSPAWNERS LOCKED            ",
                (statusMessage == null ? "This plugin requires a license." : statusMessage),
                "&fThe license is completely &a&lFREE&f!",
                "",
                "&fThen run &a/link <your-key>&f to activate it.",
                "");

        // Each line is colorized and sent separately, including the blank spacer lines.
        for (String line : lines) sender.sendMessage(ChatText.colorize(line));
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public long getLastCheckedAt() {
        // The value is 0 until the first successful validation, otherwise the epoch millis of the
        // latest one.
        return checkedAt;
    }

    public enum LicenseStatus {
        /** Not confirmed by the licensing server yet. */
        UNCHECKED,
        /** The server confirmed the key is valid. */
        VALID,
        /** The server rejected the key. Locked immediately. */
        REJECTED
    }
}
