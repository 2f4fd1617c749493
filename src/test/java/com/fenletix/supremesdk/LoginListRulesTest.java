/*
 * Checks how third-party login ways are ordered and filtered by the login config. Each game way
 * has login type 6 and a company id matched against loginconfig entries, whose sort sets the order
 * and whose login flag of 1 switches a way off; a way the game did not set up is dropped too.
 * ways() initialises a presenter and lists the login type of each entry it would show.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.AccountPresenter;
import com.fenletix.supremesdk.presenter.BaseLoginPresenter;
import com.fenletix.supremesdk.presenter.MoreLoginPresenter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LoginListRulesTest extends SdkTestBase {

    /**
     * Id 400 has the highest sort, 5, so its way comes last; 401 is the only entry with login 1.
     */
    private static final String CONFIG = "{\"data\":{\"sms\":{\"login\":0,\"sort\":2},\"pwd\":{\"login\":0,\"sort\":1},"
            + "\"loginconfig\":[{\"id\":400,\"sort\":5,\"login\":0},{\"id\":401,\"sort\":1,\"login\":1},"
            + "{\"id\":312,\"sort\":4,\"login\":0},{\"id\":313,\"sort\":3,\"login\":0},{\"id\":402,\"sort\":2,\"login\":0}]}}";

    @Test
    public void thirdWaysFollowTheConfigSortAndFoldIntoMorePastFour() {
        SdkManager.getInstance().setConfig(config());
        addGameWay("400", true, "supreme_history_taptap_icon");
        addGameWay("401", true, "supreme_history_douyin_icon");     // switched off by the config
        addGameWay("402", false, "supreme_history_phone_icon");     // not set up by the game
        SdkManager.getInstance().getViewManager().parseLoginConfig(CONFIG);
        assertEquals("[1, 4, 3, 6]", ways(new AccountPresenter(null)));

        addGameWay("400", true, "supreme_history_qq_icon");
        SdkManager.getInstance().getViewManager().parseLoginConfig(CONFIG);
        // A second way with id 400 makes five entries for the account page, which keeps four and
        // puts a type 1000 entry in place of the rest; the more page lists them all, with both 400
        // ways at the end and a type 2 the account page leaves out.
        assertEquals("[1, 4, 3, 6, 1000]", ways(new AccountPresenter(null)));
        assertEquals("[1, 2, 4, 3, 6, 6]", ways(new MoreLoginPresenter(null)));
    }

    private void addGameWay(String companyId, boolean setUp, String icon) {
        ThirdModel model = new ThirdModel();
        model.setLoginTypeInt(6);
        model.setCompanyId(companyId);
        model.setConfigSetting(setUp);
        model.setThirdViewResId(ResUtils.getDrawableId(activity, icon));
        SdkManager.getInstance().addThirdLoginView(model);
    }

    private String ways(BaseLoginPresenter<?> presenter) {
        presenter.init(activity);
        List<Integer> types = new ArrayList<>();
        for (ThirdModel model : presenter.getThirdModelList()) {
            types.add(model.getLoginTypeInt());
        }
        return types.toString();
    }
}
