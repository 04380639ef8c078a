// Stand-in of the kd.bos host platform: the platform's exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
}
