/*
 * Each call builds a new UserService, so callers see only IUserService and share no instance.
 */
package com.selbeno.loopinkit.network;

import com.selbeno.loopinkit.network.service.IUserService;
import com.selbeno.loopinkit.network.service.impl.UserService;

public class ServiceFactory {
    public static IUserService instanceUserService() {
        return new UserService();
    }
}
