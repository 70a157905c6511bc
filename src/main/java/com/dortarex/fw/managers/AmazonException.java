/*
 * Checked exception, carrying no message or cause, that AWSManager throws when an S3 upload fails.
 */
package com.dortarex.fw.managers;

public class AmazonException extends Exception{
}
