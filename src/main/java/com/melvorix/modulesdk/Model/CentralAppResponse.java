package com.melvorix.modulesdk.Model;

import java.util.ArrayList;

/**
 * Response envelope holding a list of errors and a typed result; either may be null when absent
 * from the parsed data.
 */
public class CentralAppResponse<T> {

    private ArrayList<CentralAppError> errors;
    private T                          result;

    /**
     * Gets errors.
     *
     * @return the errors
     */
    public ArrayList<CentralAppError> getErrors() {
        return errors;
    }

    /**
     * Gets result.
     *
     * @return the result
     */
    public T getResult() {
        return result;
    }

}
