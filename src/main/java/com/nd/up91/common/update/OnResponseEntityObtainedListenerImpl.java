/*
 * Unwraps JSON replies holding Code, Data and Message fields. A Code of 0 returns the Data string
 * in place of the whole body. Any other code throws BizException with the Message text, and
 * unparseable JSON throws NetworkException.
 */
package com.nd.up91.common.update;

import com.up91.common.android.connect.UpHttpClientHelper;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.exception.NetworkException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class OnResponseEntityObtainedListenerImpl implements UpHttpClientHelper.OnResponseEntityObtainedListener
{
    private static final int CODE_NORMAL=0; 
    
    @Override
    public String onResponseEntityObtained(String responseEntity, UpHttpClientHelper upHttpClientHelper, HttpClient httpClient,
            HttpUriRequest request)
    {
        try
        {
            JSONObject jObj = new JSONObject(responseEntity);

            final int resultCode = jObj.getInt("Code");
            switch (resultCode)
            {
                case CODE_NORMAL:
                    // A missing Code or Data field raises JSONException, which ends in
                    // NetworkException.
                    responseEntity = jObj.getString("Data"); // 返回处理后的jData
                    break;
                default:
                    throw new BizException(jObj.optString("Message")); // 业务错误
            }
        } catch (JSONException e)
        {
            e.printStackTrace();

            // 保证jsonStr有问题时，也将抛出异常
            throw new NetworkException();
        }

        return responseEntity;
    }
}
