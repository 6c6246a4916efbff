/*
 * Password change request with the current password, the new one, its confirmation and a phone
 * number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ModifyPwdRequest implements Serializable {

        private static final long serialVersionUID = 6521835448152475926L;
        public String password;
        public String newPwd;
        public String confirmPwd;
        public String phone;

}
