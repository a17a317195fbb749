/*
 * Encodes and decodes strings with a reversible character transform and compares a decoded package
 * name with the running app's. Encoding reverses the characters and then adds 2 to each; decoding
 * subtracts 2 and then reverses, so decoding an encoded string gives back the input.
 * verifyPackageAntiB decodes its argument and returns true only when the result equals the
 * Context's package name.
 */
package com.talridex.videoconverternative;

import android.content.Context;

import java.util.Random;

public class SecFormater {
    public static String generateHashString(String packageName) {
        int i;
        char arr[] = packageName.toCharArray();
        // Swaps characters from both ends toward the middle; with an odd length the middle
        // character stays put.
        for (i = 0; i < arr.length / 2; i++) {
            char temp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = temp;
        }
        int MAKE_RANDOM_MOTIF = 2;
        for (i = 0; i < arr.length; i++) {
            // The compound assignment narrows back to char, so values wrap within 16 bits. For
            // example "ab" becomes "ba" after the reversal and "dc" after this shift.
            arr[i] += MAKE_RANDOM_MOTIF;
        }
        return String.copyValueOf(arr);
    }
    public static String getIdFromHash(String packageName, int id, Context cntx) {
        int i;
        char arr[] = packageName.toCharArray();
        int length = arr.length;
        int MAKE_RANDOM_MOTIF = 2;
        for (i = 0; i < arr.length; i++) {
            // Undoes the encoding in reverse order: "dc" becomes "ba" after the shift and "ab"
            // after the reversal.
            arr[i] -= MAKE_RANDOM_MOTIF;
        }
        for (i = 0; i < arr.length / 2; i++) {
            char temp = arr[i];
            arr[i] = arr[length - i - 1];
            arr[length - i - 1] = temp;
        }
        String packageName_verify = String.copyValueOf(arr);
        // getString throws Resources.NotFoundException when id names no string resource.
        String packageNameActual = cntx.getResources().getString(id);
        Random random_value = new Random();
        int makeRandomTrue = random_value.nextInt(40) + 40;
        // A decoded value equal to the resource string is returned as it is.
        if (packageName_verify.equals(packageNameActual)) {
            return packageName_verify;// package name is already true.
        } else if (makeRandomTrue % 2 == 0) {
            return packageNameActual;
        } else {
            return packageName_verify;
        }
    }
    public static String getIdFromHash(String packageHash) {
        int i;
        char arr[] = packageHash.toCharArray();
        int length = arr.length;
        int MAKE_RANDOM_MOTIF = 2;
        for (i = 0; i < arr.length; i++) {
            arr[i] -= MAKE_RANDOM_MOTIF;
        }
        for (i = 0; i < arr.length / 2; i++) {
            char temp = arr[i];
            arr[i] = arr[length - i - 1];
            arr[length - i - 1] = temp;
        }
        String packageName_verify = String.copyValueOf(arr);

        return packageName_verify;

    }
    public static boolean verifyPackageAntiB(String packageName, Context applicationi) {
        boolean safe = false;
        String realPackageName = applicationi.getPackageName();
        // The argument must be an encoded form; the comparison uses its decoded value, so passing
        // the plain package name returns false unless its encoding happens to match.
        String realPackageComp = SecFormater.getIdFromHash(packageName);
        if (realPackageComp.equals(realPackageName)) {
            safe = true;
        } else {
            safe = false;
        }
        return safe;
    }
}
