package com.galdalor.buildingblocks.example;

import static com.galdalor.buildingblocks.authentication.core.AuthEndpoints.LOGIN;
import static com.galdalor.buildingblocks.authentication.core.AuthEndpoints.LOGOUT;
import static com.galdalor.buildingblocks.authentication.core.AuthEndpoints.REFRESH;

import com.galdalor.buildingblocks.authentication.core.EnableDefaultAuthEndpoint;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Makes the example an auth service: the library serves /status; /login, /logout and /refresh are
 * this service's own and answer 501 here, as tokens come from the sign-in service
 * (stubs/internal-token stands in for it).
 */
@RestController
@EnableDefaultAuthEndpoint(exclude = {LOGIN, LOGOUT, REFRESH})
public class SignInEndpoints {

    @RequestMapping({"/login", "/logout", "/refresh"})
    @ResponseStatus(HttpStatus.NOT_IMPLEMENTED)
    public void signIn() {
        // no sign-in logic in this example
    }

}
