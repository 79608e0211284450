/*
 * An update listener tied to a fragment activity that never shows progress and turns server error
 * codes into popup dialogs on that activity. Results without a server code, and the
 * invalid-login-token code, go on to the inherited error handling. Each constructor calls the
 * matching super constructor first and then init, so the activity field is always set once
 * construction ends.
 */
package com.renrilin.backend.interfaces;

import android.support.v4.app.Fragment;

import com.renrilin.R;
import com.renrilin.backend.ServerErrorCodes;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.ui.activities.BaseFragmentActivity;

public abstract class ActionBarUpdateListener<ItemType> extends AbstractUpdateListener<ItemType>
{
    /**
     * Used for string lookup and dialogs in errorHandle; assigned by init from every constructor.
     */
    private BaseFragmentActivity coreActivityActionBar;

    public ActionBarUpdateListener(BaseFragmentActivity coreActivityActionBar,
                                   Fragment startedFragment,
                                   Class<ItemType> classType)
    {
        super(coreActivityActionBar, startedFragment, classType);
        init(coreActivityActionBar);
    }

    public ActionBarUpdateListener(BaseFragmentActivity coreActivityActionBar,
                                   Fragment startedFragment)
    {
        super(coreActivityActionBar, startedFragment);
        init(coreActivityActionBar);
    }

    public ActionBarUpdateListener(BaseFragmentActivity coreActivityActionBar,
                                   Class<ItemType> classType)
    {
        super(coreActivityActionBar, classType);
        init(coreActivityActionBar);
    }

    public ActionBarUpdateListener(BaseFragmentActivity coreActivityActionBar)
    {
        super(coreActivityActionBar);
        init(coreActivityActionBar);
    }

    private void init(BaseFragmentActivity coreActivityActionBar)
    {
        this.coreActivityActionBar = coreActivityActionBar;
    }

    @Override
    public void showProgress(boolean show)
    {
        // progress is not shown by this listener
    }

    @Override
    public void errorHandle(Integer result)
    {
        boolean serverErrorCase = false;
        // The integer result carries either a plain result or an encoded server code; only the
        // encoded case is decoded here.
        if (RestHelper.containsServerCode(result))
        {
            int serverCode = RestHelper.decodeServerCode(result);
            if (serverCode == ServerErrorCodes.VERSION_OBSOLETE)
            {
                String msg = coreActivityActionBar.getString(R.string.version_is_obsolete_update);
                coreActivityActionBar.safeShowSinglePopupDialog(R.string.error, msg);
                serverErrorCase = true;
            }
            else if (serverCode == ServerErrorCodes.INVALID_LOGIN_TOKEN)
            {
                // let super class handle this case yet it is located inside response
            }
            else
            {
                String msg = ServerErrorCodes.getUserFriendlyMessage(coreActivityActionBar, serverCode);
                coreActivityActionBar.safeShowSinglePopupDialog(R.string.error, msg);
                serverErrorCase = true;
            }
        }
        // The flag stops a result from being handled twice: once it has shown a popup here, the
        // super handler is skipped.
        if (!serverErrorCase)
        {
            super.errorHandle(result);
        }
    }
}
