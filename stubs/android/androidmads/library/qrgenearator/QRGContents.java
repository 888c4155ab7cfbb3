/*
 * Stand-in for androidmads.library.qrgenearator.QRGContents (QR-code generator library), which no
 * registry here serves. Written from the app's callers; only what the app uses.
 */
package androidmads.library.qrgenearator;

public final class QRGContents {

    private QRGContents() {
    }

    /**
     * Kinds of content for {@link QRGEncoder}.
     */
    public static final class Type {

        /** Plain text, encoded as given. */
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }
}
