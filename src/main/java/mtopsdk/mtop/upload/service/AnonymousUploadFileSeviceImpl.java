/*
 * Builds the token request for anonymous uploads by overriding the builder inherited from
 * UploadFileServiceImpl. It copies size, CRC and file name from the file base info. It then takes
 * the upload type, business code, private data and owner nick from the upload info, and adds the
 * client's current network type.
 */
package mtopsdk.mtop.upload.service;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.upload.domain.FileBaseInfo;
import mtopsdk.mtop.upload.domain.MtopSysAnonymousGetUploadTokenRequest;
import mtopsdk.mtop.upload.domain.UploadFileInfo;
import mtopsdk.xstate.NetworkClassEnum;
import mtopsdk.xstate.NetworkState;

/**
 * 匿名上传文件服务
 *
 */
public class AnonymousUploadFileSeviceImpl extends UploadFileServiceImpl {

    private static final String TAG = "mtopsdk.AnonymousUploadFileSeviceImpl";


    @Override
    public IMTOPDataObject buildGetUploadTokenRequestDO(UploadFileInfo fileInfo, FileBaseInfo fileBaseInfo) {
        MtopSysAnonymousGetUploadTokenRequest getUploadTokenRequest = new MtopSysAnonymousGetUploadTokenRequest();

        getUploadTokenRequest.size = fileBaseInfo.fileSize;
        getUploadTokenRequest.crc = fileBaseInfo.fileCrc;
        getUploadTokenRequest.fileName = fileBaseInfo.fileName;

        // The type is optional; when it is null the request's type field is left unset.
        if (fileInfo.getType() != null) {
            getUploadTokenRequest.type = fileInfo.getType().getUploadType();
        }

        String netType = NetworkState.getNetworkType();
        // A null or blank network type from NetworkState is reported as the 3G network class, so
        // the field is never sent blank.
        getUploadTokenRequest.clientNetType = StringUtils.isBlank(netType) ? NetworkClassEnum.NET_3G.getNetClass() : netType;
        getUploadTokenRequest.bizCode = fileInfo.getBizCode();
        getUploadTokenRequest.privateData = fileInfo.getPrivateData();
        getUploadTokenRequest.userNick = fileInfo.getOwnerNick();
        return getUploadTokenRequest;
    }

}
