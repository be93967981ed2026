/*
 * Contract for a callable function: takes a batch of parameters and returns one result.
 */
package kd.hrmp.bes.business.domain.hrcsfun;

import java.util.List;

/**
 *desc::invoke hrcs function service interface
 */
public interface InvokeHrcsFunService<P, R> {

    R invokeFunction(List<P> paramList);
}
