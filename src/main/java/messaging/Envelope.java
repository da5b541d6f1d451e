/*
 * Immutable wrapper around an optional EnvelopeOptions, created only through Builder. toBytes
 * returns the byte array that g0_2.a produces for this envelope.
 */
package messaging;

import com.google.firebase.messaging.g0_2;

public final class Envelope {

    /**
     * Built with no options set, so its getOptions returns null.
     */
    private static final Envelope DEFAULT = builder().build();

    private final EnvelopeOptions options;

    /**
     * Package-private, so code outside this package must go through builder().
     */
    Envelope(EnvelopeOptions options) {
        this.options = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    public EnvelopeOptions getOptions() {
        return options;
    }

    public byte[] toBytes() {
        return g0_2.a(this);
    }

    public static final class Builder {

        private EnvelopeOptions options = null;

        Builder() {}

        public Envelope build() {
            return new Envelope(options);
        }

        public Builder setOptions(EnvelopeOptions options) {
            this.options = options;
            return this;
        }
    }
}
