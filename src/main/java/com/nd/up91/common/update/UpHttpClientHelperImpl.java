/*
 * HTTP helper for the update API: each command is appended to Protocol.API, and
 * OnResponseEntityObtainedListenerImpl is set as the response entity listener.
 */
package com.nd.up91.common.update;

import com.up91.common.android.connect.UpHttpClientHelper;

public class UpHttpClientHelperImpl extends UpHttpClientHelper
{

    @Override
    protected String getApiUrl(String command)
    {
        return Protocol.API + command;
    }

    public UpHttpClientHelperImpl()
    {
        setOnResponseEntityObtainedListener(new OnResponseEntityObtainedListenerImpl());
    }
}
