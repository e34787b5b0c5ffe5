/*
 * Checks that opening a bill page requires the view right on that form within an app. Without a
 * grant the open throws with a message naming the form; after a grant in app hsbp it opens; and a
 * parameter naming another app moves the check there.
 */
package kd.swc.hsbp.formplugin.web.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import standin.Host;

class SWCCommonBillPermCheckEditTest {

    /**
     * Grants are revoked after each test, so the refused first open never depends on the order in
     * which tests run.
     */
    @AfterEach
    void revoke() {
        PermissionServiceHelper.revokeAll();
    }

    @Test
    void openingNeedsTheViewRightOfTheFormInItsApp() {
        KDBizException refused = assertThrows(KDBizException.class, () -> Host.open("test_permbill", Map.of()));
        assertEquals("无“test_permbill”的查看权限，请联系管理员。", refused.getMessage());

        PermissionServiceHelper.grant(RequestContext.get().getCurrUserId(), "hsbp", "test_permbill", "47150e89000000ac");
        FormView view = Host.open("test_permbill", Map.of());
        assertEquals("test_permbill", view.getEntityId());
        // checkRightAppId moves the check to hsas, where nothing was granted, so the open is
        // refused despite the hsbp grant.
        assertThrows(KDBizException.class, () -> Host.open("test_permbill", Map.of("checkRightAppId", "hsas")));
    }
}
