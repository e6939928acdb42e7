package in.zalvelin.store_exchange_instacash.HelperClasses;

/**
 * JSON keys of the test log: 0-21 in the slot order of StartTest's results, 22 and 23 for the
 * device's physical info.
 */
public class ParseConstants {
    public static final String[] KEY_FIELDS = new String[]{"Phone number Verification", "GSM Network", "Wifi",
            "Bluetooth", "GPS", "Camera", "Storage", "Torch", "Battery", "Dead Pixels", "Speaker", "Vibrator",
            "Screen", "Microphone", "Auto Rotation", "Proximity", "Device Buttons", "Autofocus", "Earphone Jack",
            "microUSB slot", "NFC", "Fingerprint Scanner", "Physical Condition", "Physical Remarks"};
}
