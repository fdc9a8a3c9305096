/*
 * Parses PubMed XML into ROME RSS objects. A document qualifies when its root element is named
 * pre. parseChannel builds one channel titled pubmed and fills it through parseItems, which calls
 * parseItem once for each PubmedArticle child of the root. parseItem reads the nested
 * MedlineCitation and Article elements for title, PMID link, abstract, an HTML author paragraph
 * and a creation date.
 */
package ch.beupdated.jscanpsychiatry.romeplugins;

import com.sun.syndication.feed.WireFeed;
import com.sun.syndication.feed.rss.Channel;
import com.sun.syndication.feed.rss.Description;
import com.sun.syndication.feed.rss.Item;
import com.sun.syndication.io.impl.RSS090Parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Parser of Pubmed documents.
 *
 */
public class JournalScanPubmedParser extends RSS090Parser {

    /**
     * Uses the type name pubmed with no namespace, and getType later returns this name for the
     * channel.
     */
    public JournalScanPubmedParser() {
        this("pubmed", Namespace.NO_NAMESPACE);
    }

    protected JournalScanPubmedParser(String type, Namespace ns) {
        super(type, ns);
    }

    /**
     * Checks if the Document is a pubmed Document.
     * <p/>
     *
     * @param document The document to be verified.
     * @return true if this is a pubmed document.
     */
    public boolean isMyType(Document document) {

        // Only the root name is checked, so any document whose root is pre is accepted whatever it
        // contains.
        Element pubmedRoot = document.getRootElement();
        return (pubmedRoot.getName().equals("pre"));
    }

    @Override
    protected Item parseItem(Element rssRoot, Element eItem) {
        Item item = new Item();

        // get MedlineCitation element
        Element medCit = eItem.getChild("MedlineCitation");
        // Without a MedlineCitation or Article the item comes back with every field unset rather
        // than being skipped, so the list still holds one entry per article.
        if (medCit == null)
            return item;

        // get Article element
        Element article = medCit.getChild("Article");
        if (article == null)
            return item;

        Element e;
        // extract title
        e = article.getChild("ArticleTitle");
        if (e != null) {
            item.setTitle(e.getText());
        }
        // extract pmid
        e = medCit.getChild("PMID");
        // The PMID text becomes both the URI and the end of the link; with no PMID neither is set.
        String idstr = null;
        if (e != null) {
            idstr = e.getText();
            item.setUri(idstr);
            item.setLink("http://www.ncbi.nlm.nih.gov/pubmed/" + idstr);
        }

        // get abstract
        Element abs = article.getChild("Abstract");
        if (abs != null) {
            e = abs.getChild("AbstractText");
            // Only the first AbstractText child is used, and parseItemDescription receives the
            // whole article element as its first argument.
            if (e != null)
                item.setDescription(parseItemDescription(eItem, e));
        }

        // get Authorlist
        Element authList = article.getChild("AuthorList");
        if (authList != null) {
            // prepare html source for author list
            StringBuilder pubmedAuthors = new StringBuilder(1024);
            pubmedAuthors.append("<p style=\"font-style : italic; color: #404040;\">");
            List authors = authList.getChildren("Author");
            if (authors != null) {
                for (Object authorObj : authors) {
                    Element author = (Element) authorObj;
                    e = author.getChild("LastName");
                    if (e != null)
                        pubmedAuthors.append(escapeHtml(e.getText()));
                    e = author.getChild("Initials");
                    if (e != null) {
                        pubmedAuthors.append(" ");
                        pubmedAuthors.append(escapeHtml(e.getText()));
                    }
                    // Every author, even one with neither name, adds a trailing comma and space.
                    pubmedAuthors.append(", ");
                }

                // replace last comma by '</p>' if there is an author
                if (!authors.isEmpty()) {
                    // Swaps the final two characters for the closing tag: authors Smith J and Doe
                    // A build '<p ...>Smith J, Doe A, ', which becomes '<p ...>Smith J, Doe
                    // A</p>'.
                    pubmedAuthors.replace(pubmedAuthors.length() - 2, pubmedAuthors.length(), "</p>");
                    // add Author String to beginning of description
                    if (item.getDescription() != null) {
                        String s = item.getDescription().getValue();
                        if (s == null)
                            s = "";
                        // The abstract is parsed earlier, so the author paragraph ends up in front
                        // of it.
                        item.getDescription().setValue(pubmedAuthors.toString() + s);
                    } else {
                        // no description present? add this description
                        Description desc = new Description();
                        // This description holds the HTML paragraph but is labelled text/plain.
                        desc.setType("text/plain");
                        desc.setValue(pubmedAuthors.toString());
                        item.setDescription(desc);
                    }
                }
            }
        }

        // date
        Element dateElem = medCit.getChild("DateCreated");
        if (dateElem != null){
            // Missing Year, Month or Day children fall back to 2001, 1 and 1, while non-numeric
            // text makes Integer.parseInt throw NumberFormatException out of this method.
            int y = 2001, m = 1, d = 1;
            e = dateElem.getChild("Year");
            if (e != null)
                y = Integer.parseInt(e.getText());
            e = dateElem.getChild("Month");
            if (e != null)
                m = Integer.parseInt(e.getText());
            e = dateElem.getChild("Day");
            if (e != null)
                d = Integer.parseInt(e.getText());
            // Pubmed months are 1-based, GregorianCalendar months are 0-based
            Date date = new GregorianCalendar(y,m - 1,d).getTime();
            // GregorianCalendar is lenient by default, so an out-of-range day rolls into the
            // following month instead of failing.
            item.setPubDate(date);
        }
        return item;
    }

    @Override
    protected List parseItems(Element rssRoot) {
        Collection eItems = rssRoot.getChildren("PubmedArticle");
        List<Item> items = new ArrayList<Item>();
        // Articles are converted in document order.
        for (Iterator i = eItems.iterator(); i.hasNext();) {
            Element eItem = (Element) i.next();
            items.add(parseItem(rssRoot, eItem));
        }

        return items;

    }

    @Override
    protected WireFeed parseChannel(Element rssRoot) {
        Channel channel = new Channel(getType());
        // The title is fixed rather than read from the document.
        channel.setTitle("pubmed");
        // fetch all articles
        channel.setItems(parseItems(rssRoot));
        return channel;

    }

    /**
     * A null text throws NullPointerException. For example, "O'Brien & <b>" becomes "O&#39;Brien
     * &amp; &lt;b&gt;".
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Uses only the element's own text as JDOM getText returns it, without text from nested child
     * elements, and labels it text/plain; the first parameter is not read.
     */
    protected Description parseItemDescription(Element rssRoot, Element eDesc) {

        Description desc = new Description();
        desc.setType("text/plain");
        desc.setValue(eDesc.getText());

        return desc;

    }
}
