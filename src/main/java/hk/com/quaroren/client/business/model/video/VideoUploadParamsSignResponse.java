package hk.com.quaroren.client.business.model.video;

import hk.com.quaroren.client.business.model.GeneralResponseModel;

/**
 * Response of the video upload signing call; data.url is the signed upload URL.
 */
public class VideoUploadParamsSignResponse extends GeneralResponseModel<VideoUploadParamsSignResponse.SignedUrl> {

    public static class SignedUrl {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
