package com.calnevo.freejathakam;

/** The terms of service: the policy screen, showing the terms page. */
public class TermsOfSeviceActivity extends PrivacyPolicyActivity {
    @Override
    protected String pageUrl() {
        return "http://policy.reportshop.example/Terms_of_Service.html";
    }
}
