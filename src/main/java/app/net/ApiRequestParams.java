/*
 * Carries one request's inputs to ApiRequest: the context, the full url, the JSON body, the
 * signing switch and the path for phone lookup.
 */
package app.net;

import android.content.Context;

import com.jalvonex.supercarstore.model.base.NameFile;

import java.io.Serializable;
import java.util.List;

public class ApiRequestParams implements Serializable {

    public Context context;
    public String url;
    public String body;
    public boolean noSign;
    public List<NameFile> files;
    public String path;

    public ApiRequestParams() {
    }

}
