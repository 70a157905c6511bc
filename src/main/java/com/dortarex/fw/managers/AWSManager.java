/*
 * Uploads JPEG images to S3 and returns a server URL for each. The path overload opens the file
 * and hands the stream to the stream overload, which stores the object under the bucket plus a
 * folder chosen by PicType, names it from the current user id or a timestamp, and builds the
 * returned URL with the server connector.
 */
package com.dortarex.fw.managers;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.dortarex.flavor_base.fw.serverapi.abs.FlavourBaseAbstractServerControllerConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

public class AWSManager {

    public static final String S3_ID = "YOUR_S3_ACCESS_KEY_ID";
    public static final String S3_SECRET = "YOUR_S3_SECRET_ACCESS_KEY";
    public static final String BUCKET = "woof-client-bucket";
    public static final String FOLDER = "files";
    public static final String END_POINT = "s3-eu-west-1.amazonaws.com";

    public enum PicType {
        TYPE_DOG,
        TYPE_GALLERY_IMAGE,
        TTPE_SCREENSHOT,
        TYPE_USER
    }

    /**
     * A missing file is printed and yields an empty string instead of an exception; upload
     * failures still surface as AmazonException.
     */
    public String uploadPic(String picUrl, PicType type) throws AmazonException {
        File imageFile = new File(picUrl);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(imageFile);
            String url = new AWSManager().uploadPic(inputStream, type);
            return url;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        return "";
    }

    public String uploadPic(InputStream dogPic, PicType type) throws AmazonException {
        //Create a connection to Amazon S3 using the credentials
        AmazonS3 s3Client = new AmazonS3Client(new BasicAWSCredentials(S3_ID, S3_SECRET));
        // The S3 endpoint is taken from the server connector's serverUrl.
        s3Client.setEndpoint(FlavourBaseAbstractServerControllerConnector.serverUrl);

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("image/jpeg");

        String fileName = getPicFileName();
        // The folder is appended to the bucket name and the file name is the key, so a dog picture
        // is addressed as bucket/Dog/fileName.
        PutObjectRequest putObjectRequest = new PutObjectRequest(BUCKET + "/" + typeToFolderName(type), fileName, dogPic, metadata);

        PutObjectResult result = null;
        try {
            result = s3Client.putObject(putObjectRequest);
        } catch (Exception e) {
            // Any failure from putObject is reported as a bare AmazonException.
            throw new AmazonException();
        }
        System.out.println("Etag:" + result.getETag().toString() + "-->" + result.getExpirationTime());
        return FlavourBaseAbstractServerControllerConnector.toServerUrl(BUCKET + "/" + typeToFolderName(type) + "/" + fileName);
    }

    /**
     * Each of the four PicType values maps to its own folder; only a null type falls through to
     * files.
     */
    private String typeToFolderName(PicType type) {
        if (type == PicType.TYPE_DOG) {
            return "Dog";
        } else if (type == PicType.TYPE_USER) {
            return "User";
        } else if (type == PicType.TYPE_GALLERY_IMAGE) {
            return "GalleryImage";
        } else if (type == PicType.TTPE_SCREENSHOT) {
            return "ScreenShot";
        } else return "files";
    }

    /**
     * Example: user id 42 at time 1000 ms gives 42_1000.jpg; with no user both parts are
     * timestamps from separate calls, so they can differ by a millisecond.
     */
    private String getPicFileName() {
        String prefix;
        if (UserManager.getInstance().getCurrentUser() != null && UserManager.getInstance().getCurrentUser().getId() != null) {
            prefix = UserManager.getInstance().getCurrentUser().getId() + "_";
        } else {
            prefix = new Date().getTime() + "_";
        }
        return prefix + new Date().getTime() + ".jpg";
    }
}
