// Stand-in for the Acp runtime-permission library's AcpOptions: the permissions asked for. The
// rationale texts belong to the library's own dialog, which the stand-in doesn't show.
package com.mylhyl.acp;

public class AcpOptions {
    final String[] permissions;

    AcpOptions(String[] permissions) {
        this.permissions = permissions;
    }

    public static class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setRationalMessage(String rationalMessage) {
            return this;
        }

        public Builder setRationalBtn(String rationalBtn) {
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(permissions);
        }
    }
}
