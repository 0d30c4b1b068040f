package me.twig.twigme.activities;

public class ScanQRResultOnSignupLoginScreenAndLinkClickFromExternalSourceActivity extends BaseActivity {
}
