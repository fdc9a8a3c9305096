/*
 * Adds no behaviour of its own: the RSS 0.93 converter does all of the mapping, registered under
 * the "pubmed" type.
 */
package ch.beupdated.jscanpsychiatry.romeplugins;

import com.sun.syndication.feed.synd.impl.ConverterForRSS093;

/**
 * Converter of the channels that JournalScanPubmedParser makes: each entry keeps the item's URI
 * (the PMID), title, link, description and publication date, as for RSS 0.93.
 */
public class JournalScanPubmedConverter extends ConverterForRSS093 {

    /**
     * The type string passed here is the key under which this converter is registered for the
     * channels the parser produces.
     */
    public JournalScanPubmedConverter() {
        super("pubmed");
    }
}
