/*
 * Example controller for the common web modules. It hands views the menu and permission tools,
 * guards pages with @HasPermission, binds request parameters into a bean, and throws exceptions
 * for the exception resolver. Both tools look up the current user's permissions through the
 * interceptor's static lookup, using the Auth held on the request thread.
 */
package com.zaltedex.example;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

import com.sdo.uam.util.AuthThreadLocal;
import com.zaltedex.common.permission.PermissionToolBase;
import com.zaltedex.common.permission.PermissionUtils;
import com.zaltedex.common.permission.annotation.HasPermission;
import com.zaltedex.common.web.menu.MenuToolBase;
import com.zaltedex.common.web.util.BindRequestDataUtils;

@Controller
public class ExampleController {

    /**
     * The permission lookup runs on every call and reads the thread's Auth, so this single
     * instance serves all requests.
     */
    private final MenuToolBase menuTool = new MenuToolBase() {
        protected Set<String> getCurrentUserPermission() {
            return ExampleUamInterceptor.getPermissions(AuthThreadLocal.getAuth());
        }
    };

    /**
     * Same lookup as the menu tool, so menus and permission checks always agree for a user.
     */
    private final PermissionToolBase permissionTool = new PermissionToolBase() {
        protected Set<String> getCurrentUserPermission() {
            return ExampleUamInterceptor.getPermissions(AuthThreadLocal.getAuth());
        }
    };

    /** The menu, the permission tree and a link that only a user holding person.edit sees. */
    @RequestMapping("/")
    public String home(Model model) {
        model.addAttribute("menuTool", menuTool);
        model.addAttribute("permissionTool", permissionTool);
        model.addAttribute("permissions", PermissionUtils.getPermissions());
        // Returns a view name that the configured view resolver turns into a page.
        return "/home";
    }

    /** The home page again, with the reports menu selected. */
    @HasPermission(permission = "report.view")
    @RequestMapping("/reports/**")
    public String reports(Model model) {
        // Reuses the home model; the menu shown as selected differs only because selection follows
        // the request URI.
        return home(model);
    }

    /** Binds the request parameters name and age into a person and shows it. */
    @HasPermission(permission = "person.edit")
    @RequestMapping("/person")
    public String person(HttpServletRequest request, HttpServletResponse response, Model model) {
        Person person = new Person();
        // Copies the name and age parameters through Person's setters.
        BindRequestDataUtils.bindData(person, request, response);
        model.addAttribute("person", person);
        return "/person";
    }

    /** Throws an exception that is mapped to its own view when mapped=true, else an unmapped one. */
    @RequestMapping("/fail")
    public void fail(HttpServletRequest request) {
        // parseBoolean gives false for a missing value or anything other than "true", ignoring
        // case.
        if (Boolean.parseBoolean(request.getParameter("mapped"))) {
            throw new IllegalArgumentException("a mapped failure");
        }
        throw new IllegalStateException("an unmapped failure");
    }

    /**
     * Public static with a no-argument constructor and setters, so it can be created and bound by
     * property name.
     */
    public static class Person {

        private String name;

        private int age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }
}
