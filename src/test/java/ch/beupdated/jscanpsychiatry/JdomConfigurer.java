/*
 * A Robolectric configurer that keeps the default Android instrumentation and only keeps the
 * org.jdom packages out of the sandbox.
 */
package ch.beupdated.jscanpsychiatry;

import org.robolectric.annotation.Config;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * ROME loads its plugins through the sandbox's class loader while it loaded org.jdom itself:
 * leaving org.jdom to the ordinary loader keeps one copy of it. Real Android has one loader.
 */
public class JdomConfigurer extends AndroidConfigurer {
	public JdomConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void withConfig(InstrumentationConfiguration.Builder builder, Config config) {
		super.withConfig(builder, config);
		// The trailing dot keeps the rule to packages under org.jdom itself.
		builder.doNotAcquirePackage("org.jdom.");
	}
}
