/*
 * Stand-in for the Stripe SDK's PaymentMethod (Stripe is a billing service; see
 * com.stripe.android.Stripe): only its billing details are used, to create one.
 */
package com.stripe.android.model;

public final class PaymentMethod {

    private PaymentMethod() {
    }

    public static final class BillingDetails {
        final String name;
        final String email;
        final String phone;

        private BillingDetails(String name, String email, String phone) {
            this.name = name;
            this.email = email;
            this.phone = phone;
        }

        /**
         * There is no setAddress here, unlike the Stripe SDK's builder.
         */
        public static final class Builder {
            private String name;
            private String email;
            private String phone;

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public Builder setEmail(String email) {
                this.email = email;
                return this;
            }

            public Builder setPhone(String phone) {
                this.phone = phone;
                return this;
            }

            public BillingDetails build() {
                return new BillingDetails(name, email, phone);
            }
        }
    }
}
