/*
 * Drives the depgraph addon over HTTP against one TestServer. setUp creates hosted store local and
 * workspace w, then stores a small project tree: a parent with a property and plugin management,
 * an app with many kinds of relationship, a lib depending on a snapshot, and an unparseable POM.
 * Tests resolve that tree into w with a resolve request, then query it for workspaces,
 * relationships, build order, ancestry, incomplete and variable sets, errors, metadata,
 * renderings, repository content, graph arithmetic, cycles and POM inheritance. Most queries need
 * resolve first, since setUp only stores POMs. Helpers build POM XML, send requests with an
 * expected status, and flatten responses into string lists for comparison.
 */
package org.norlevik.aprox.depgraph.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.norlevik.aprox.core.bind.vertx.TestServer;
import org.norlevik.aprox.depgraph.model.PomReader;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

public class DepgraphTest
{
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void setUp()
        throws Exception
    {
        // Every setUp request must answer 201. Tests address these as hosted:local and ?wsid=w.
        send( "POST", "/admin/hosted", "{\"name\":\"local\"}", 201 );
        send( "PUT", "/depgraph/ws/w", null, 201 );
        // parent sets lib.version to 2 and manages the compiler plugin at 3.1. app inherits both,
        // so its ${lib.version} dependency becomes lib:2 and its unversioned plugin becomes 3.1.
        put( "local", "org.x:parent:1", "<packaging>pom</packaging><properties><lib.version>2</lib.version></properties>"
            + "<build><pluginManagement><plugins>" + plugin( "maven-compiler-plugin", "3.1" ) + "</plugins></pluginManagement></build>" );
        // app declares its parent, lib through a property, missing (never stored) in test scope,
        // bad, a managed-only dependency, an unversioned plugin and an extension that is never
        // stored.
        put( "local", "org.x:app:1", "<parent><groupId>org.x</groupId><artifactId>parent</artifactId><version>1</version></parent>"
            + "<dependencies>" + dep( "lib", "${lib.version}", "" ) + dep( "missing", "1", "<scope>test</scope>" )
            + dep( "bad", "1", "" ) + "</dependencies><dependencyManagement><dependencies>" + dep( "managed", "1", "" )
            + "</dependencies></dependencyManagement><build><plugins>" + plugin( "maven-compiler-plugin", null )
            + "</plugins><extensions><extension><groupId>org.x</groupId><artifactId>ext</artifactId><version>1</version>"
            + "</extension></extensions></build>" );
        // lib:2 adds one more level, a dependency on a snapshot version.
        put( "local", "org.x:lib:2", "<dependencies>" + dep( "snap", "1-SNAPSHOT", "" ) + "</dependencies>" );
        put( "local", "org.x:snap:1-SNAPSHOT", "" );
        // Raw text that is not XML is stored at bad's POM path, so reading it fails and bad:1 is
        // recorded as an error.
        send( "PUT", "/hosted/local/org/x/bad/1/bad-1.pom", "not xml", 201 );
    }

    @Test
    public void workspaces()
        throws Exception
    {
        // ws/new creates a workspace with a generated id. A PUT on the existing w answers 200,
        // where the first PUT in setUp answered 201.
        final String id = json( send( "POST", "/depgraph/ws/new", null, 201 ) ).getString( "id" );
        send( "PUT", "/depgraph/ws/w", null, 200 );
        resolve();
        // The copy is made after resolve, so it holds w's graph. A source that does not exist
        // gives 404.
        final String copy = json( send( "POST", "/depgraph/ws/new/from", "{\"from\":\"w\"}", 201 ) ).getString( "id" );
        send( "POST", "/depgraph/ws/new/from", "{\"from\":\"nope\"}", 404 );
        final JsonObject ws = get( "/depgraph/ws/" + copy );
        assertEquals( 9, (int) ws.getInteger( "projects" ) );
        assertEquals( 9, (int) ws.getInteger( "relationships" ) );
        // The listing holds all three ids: the generated one, the copy and w.
        final List<?> ids = get( "/depgraph/ws" ).getArray( "items" ).toList();
        assertTrue( ids.contains( id ) && ids.contains( copy ) && ids.contains( "w" ) );
        // Deleting answers 204 once. After it, both GET and a second DELETE give 404.
        send( "DELETE", "/depgraph/ws/" + id, null, 204 );
        send( "GET", "/depgraph/ws/" + id, null, 404 );
        send( "DELETE", "/depgraph/ws/" + id, null, 404 );
    }

    @Test
    public void filterWsidAndAddon()
        throws Exception
    {
        // A wsid naming no workspace gives 404. A depgraph query without any wsid gives 400.
        send( "GET", "/depgraph/ws?wsid=nope", null, 404 );
        send( "GET", "/depgraph/ws?wsid=w", null, 200 );
        send( "GET", "/depgraph/project/list", null, 400 );
        assertTrue( send( "GET", "/stats/addons/active", null, 200 ).body().contains( "{\"name\":\"depgraph\"}" ) );
    }

    @Test
    public void resolving()
        throws Exception
    {
        // Relationships come out in this order: app's parent, its dependencies in POM order, its
        // plugin, its extension, then lib's own dependency. The plugin gets the version from
        // parent's pluginManagement and the default groupId org.apache.maven.plugins. missing and
        // bad still appear as targets even though their POMs are absent or unreadable.
        assertEquals( List.of( "PARENT org.x:app:1 org.x:parent:1", "DEPENDENCY org.x:app:1 org.x:lib:2 compile",
                               "DEPENDENCY org.x:app:1 org.x:missing:1 test", "DEPENDENCY org.x:app:1 org.x:bad:1 compile",
                               "PLUGIN org.x:app:1 org.apache.maven.plugins:maven-compiler-plugin:3.1",
                               "EXTENSION org.x:app:1 org.x:ext:1",
                               "DEPENDENCY org.x:lib:2 org.x:snap:1-SNAPSHOT compile" ),
                      rels( get( "/depgraph/resolve/hosted:local/org.x/app/1?wsid=w" ) ) );
        // Resolving from a store that does not exist gives 404.
        send( "GET", "/depgraph/resolve/hosted:nope/org.x/app/1?wsid=w", null, 404 );

        send( "POST", "/admin/hosted", "{\"name\":\"other\"}", 201 );
        // other comes before local in the group, so org.x:missing:1 is found in other, while
        // parent:1 is found only in local.
        send( "POST", "/admin/group", "{\"name\":\"public\",\"constituents\":[\"hosted:other\",\"hosted:local\"]}", 201 );
        // missing's POM lives in other but inherits from parent in local. Its ${lib.version}
        // therefore becomes 2 only when both stores are read through the group.
        put( "other", "org.x:missing:1", "<parent><groupId>org.x</groupId><artifactId>parent</artifactId><version>1</version></parent>"
            + "<dependencies>" + dep( "more", "${lib.version}", "" ) + "</dependencies>" );
        put( "other", "org.x:more:2", "" );
        // The incomplete variant resolves from w's projects that still lack POMs, and so picks up
        // missing's new dependency.
        assertTrue( rels( get( "/depgraph/resolve/group:public/org.x/app/1/incomplete?wsid=w" ) )
                        .contains( "DEPENDENCY org.x:missing:1 org.x:more:2 compile" ) );
        // The newly reached project more:2 is now part of w.
        assertTrue( projects( "/depgraph/project/list?wsid=w" ).contains( "org.x:more:2" ) );
        // Read again from the group, not from the constituent that held it, so the parent is still found.
        assertEquals( List.of( "org.x:missing:1" ), projects( "/depgraph/rel/reindex/org.x/missing/1?wsid=w" ) );
        // Reindex rereads missing through the group it was resolved from. Its parent is still
        // found, so no error is left for it.
        assertEquals( 0, get( "/depgraph/rel/errors/org.x/missing/1?wsid=w" ).getObject( "errors" ).size() );
    }

    @Test
    public void graph()
        throws Exception
    {
        resolve();
        assertEquals( 7, rels( get( "/depgraph/rel/project/org.x/app/1?wsid=w" ) ).size() );
        // The order holds 8 projects. Dependencies come before their users, so snap precedes lib
        // and the root app is last.
        final List<String> order = projects( "/depgraph/rel/build-order/org.x/app/1?wsid=w" );
        assertEquals( 8, order.size() );
        assertTrue( order.indexOf( "org.x:snap:1-SNAPSHOT" ) < order.indexOf( "org.x:lib:2" ) );
        assertEquals( "org.x:app:1", order.get( 7 ) );
        // Ancestry starts at the project itself and follows PARENT links upward.
        assertEquals( List.of( "org.x:app:1", "org.x:parent:1" ), projects( "/depgraph/rel/ancestry/org.x/app/1?wsid=w" ) );
        // Only the snapshot counts as variable, both below lib and across the whole workspace.
        assertEquals( List.of( "org.x:snap:1-SNAPSHOT" ), projects( "/depgraph/rel/variable/org.x/lib/2?wsid=w" ) );
        assertEquals( List.of( "org.x:snap:1-SNAPSHOT" ), projects( "/depgraph/rel/variable?wsid=w" ) );
        // Projects reached from app with no stored POM come back sorted. managed:1 appears only in
        // the workspace-wide query below.
        assertEquals( List.of( "org.apache.maven.plugins:maven-compiler-plugin:3.1", "org.x:ext:1", "org.x:missing:1" ),
                      projects( "/depgraph/rel/incomplete/org.x/app/1?wsid=w" ) );
        assertTrue( projects( "/depgraph/rel/incomplete?wsid=w" ).contains( "org.x:managed:1" ) );
        // Errors are keyed by the failing project, here bad:1 below app. lib's subgraph has none.
        assertEquals( "[org.x:bad:1]", get( "/depgraph/rel/errors/org.x/app/1?wsid=w" ).getObject( "errors" ).getFieldNames().toString() );
        assertEquals( 0, get( "/depgraph/rel/errors/org.x/lib/2?wsid=w" ).getObject( "errors" ).size() );

        // lib's POM is replaced so that reindexing it swaps snap for newer in its relationships.
        put( "local", "org.x:lib:2", "<dependencies>" + dep( "newer", "1", "" ) + "</dependencies>" );
        assertEquals( List.of( "org.x:lib:2" ), projects( "/depgraph/rel/reindex/org.x/lib/2?wsid=w" ) );
        assertEquals( List.of( "DEPENDENCY org.x:lib:2 org.x:newer:1 compile" ),
                      rels( get( "/depgraph/project/org.x/lib/2/relationships?wsid=w" ) ) );
        // The workspace-wide reindex covers the five projects that have readable POMs.
        assertEquals( 5, projects( "/depgraph/rel/reindex?wsid=w" ).size() );
    }

    @Test
    public void projectQueries()
        throws Exception
    {
        resolve();
        // Only projects whose POMs were read are listed, sorted. Targets like missing or ext are
        // absent.
        assertEquals( List.of( "org.x:app:1", "org.x:bad:1", "org.x:lib:2", "org.x:parent:1", "org.x:snap:1-SNAPSHOT" ),
                      projects( "/depgraph/project/list?wsid=w" ) );
        final String app = "/depgraph/project/org.x/app/1/";
        // app's three declared dependencies; the managed-only one is not among them.
        assertEquals( 3, rels( get( app + "dependencies?wsid=w" ) ).size() );
        assertEquals( List.of( "PARENT org.x:app:1 org.x:parent:1" ), rels( get( app + "parent?wsid=w" ) ) );
        // lib declares no parent, so asking for it gives 404.
        send( "GET", "/depgraph/project/org.x/lib/2/parent?wsid=w", null, 404 );
        assertEquals( 1, rels( get( app + "plugins?wsid=w" ) ).size() );
        assertEquals( List.of( "EXTENSION org.x:app:1 org.x:ext:1" ), rels( get( app + "extensions?wsid=w" ) ) );
        assertEquals( 7, rels( get( app + "relationships?wsid=w" ) ).size() );
        // users is the reverse query: relationships that point at lib.
        assertEquals( List.of( "DEPENDENCY org.x:app:1 org.x:lib:2 compile" ),
                      rels( get( "/depgraph/project/org.x/lib/2/users?wsid=w" ) ) );
        assertTrue( get( "/depgraph/project/org.x/bad/1/errors?wsid=w" ).getObject( "errors" ).containsField( "org.x:bad:1" ) );
        // An unknown project gives 404.
        send( "GET", "/depgraph/project/org.x/nope/1/dependencies?wsid=w", null, 404 );
    }

    @Test
    public void metadata()
        throws Exception
    {
        // POST echoes the metadata it was given. A second POST adds the key tier while keeping
        // team.
        assertEquals( "{\"team\":\"a\"}", send( "POST", "/depgraph/meta/org.x/app/1?wsid=w", "{\"team\":\"a\"}", 200 ).body() );
        send( "POST", "/depgraph/meta/org.x/app/1?wsid=w", "{\"tier\":\"1\"}", 200 );
        assertEquals( new JsonObject( "{\"team\":\"a\",\"tier\":\"1\"}" ), get( "/depgraph/meta/for/org.x/app/1?wsid=w" ) );
        // forkey returns an object holding only the requested key. An absent key gives 404.
        assertEquals( "{\"tier\":\"1\"}", send( "GET", "/depgraph/meta/forkey/org.x/app/1/tier?wsid=w", null, 200 ).body() );
        send( "GET", "/depgraph/meta/forkey/org.x/app/1/none?wsid=w", null, 404 );
        // batch lists every project it updated, including snap:1, which is in no graph.
        assertEquals( "{\"projects\":[\"org.x:lib:2\",\"org.x:snap:1\"]}",
                      send( "POST", "/depgraph/meta/batch?wsid=w", "{\"org.x:lib:2\":{\"team\":\"a\"},\"org.x:snap:1\":{\"team\":\"b\"}}",
                            200 ).body() );
        // collate groups projects by their values for the listed keys. app and lib share team a,
        // and snap:1 has team b.
        assertEquals( new JsonObject( "{\"sections\":[{\"projects\":[\"org.x:app:1\",\"org.x:lib:2\"],\"metadata\":{\"team\":\"a\"}},"
            + "{\"projects\":[\"org.x:snap:1\"],\"metadata\":{\"team\":\"b\"}}]}" ),
                      json( send( "POST", "/depgraph/meta/collate?wsid=w", "{\"keys\":[\"team\"]}", 200 ) ) );
    }

    @Test
    public void render()
        throws Exception
    {
        resolve();
        // The dot file has a Graphviz content type, opens with digraph, draws quoted edges, and
        // for this graph is 9 lines long.
        final HttpResponse<String> dot = send( "GET", "/depgraph/render/dotfile/org.x/app/1?wsid=w", null, 200 );
        assertEquals( "text/x-graphviz", dot.headers().firstValue( "Content-Type" ).get() );
        assertTrue( dot.body().startsWith( "digraph" ) );
        assertTrue( dot.body().contains( "\"org.x:lib:2\" -> \"org.x:snap:1-SNAPSHOT\"" ) );
        assertEquals( 9, dot.body().split( "\n" ).length );
        // The tree prints the root, then each relationship indented two spaces per depth, with the
        // target, type and scope.
        assertTrue( send( "POST", "/depgraph/render/tree?wsid=w", "{\"roots\":[\"org.x:app:1\"]}", 200 ).body()
                        .startsWith( "org.x:app:1\n  org.x:parent:1 PARENT\n  org.x:lib:2 DEPENDENCY compile\n"
                            + "    org.x:snap:1-SNAPSHOT DEPENDENCY compile\n" ) );
        // The BOM's coordinate comes from the path, and its roots from the body. It lists
        // dependency targets such as snap and app, but not the parent or the extension.
        final String bom = send( "POST", "/depgraph/render/bom/org.x/bom/9?wsid=w", "{\"roots\":[\"org.x:app:1\"]}", 200 ).body();
        assertTrue( bom.contains( "<artifactId>bom</artifactId>" ) && bom.contains( "<packaging>pom</packaging>" ) );
        assertTrue( bom.contains( "<artifactId>snap</artifactId>" ) && bom.contains( "<artifactId>app</artifactId>" ) );
        assertFalse( bom.contains( "<artifactId>parent</artifactId>" ) || bom.contains( "<artifactId>ext</artifactId>" ) );
        // Giving the output coordinate in the body instead of the path must yield the same BOM
        // text.
        assertEquals( bom, send( "POST", "/depgraph/render/bom?wsid=w", "{\"output\":\"org.x:bom:9\",\"roots\":[\"org.x:app:1\"]}",
                                 200 ).body() );
    }

    @Test
    public void repository()
        throws Exception
    {
        // Repository tests cover lib's subgraph, lib and snap. A jar is stored only for lib.
        resolve();
        send( "PUT", "/hosted/local/org/x/lib/2/lib-2.jar", "jar", 201 );
        final String body = "{\"source\":\"hosted:local\",\"roots\":[\"org.x:lib:2\"]}";
        final JsonObject map = json( send( "POST", "/depgraph/repo/urlmap?wsid=w", body, 200 ) );
        // urlmap has one entry per project, with the source store's URL and its files: the POM
        // first, then any stored jar. snap has only its POM.
        assertEquals( "[org.x:lib:2, org.x:snap:1-SNAPSHOT]", map.getFieldNames().toString() );
        assertEquals( server.url( "/hosted/local/" ), map.getObject( "org.x:lib:2" ).getString( "repoUrl" ) );
        assertEquals( "[\"org/x/lib/2/lib-2.pom\",\"org/x/lib/2/lib-2.jar\"]", map.getObject( "org.x:lib:2" ).getArray( "files" ).encode() );
        // downlog lists the same files as full URLs, one per line, each ending in a newline.
        assertEquals( server.url( "/hosted/local/org/x/lib/2/lib-2.pom\n" ) + server.url( "/hosted/local/org/x/lib/2/lib-2.jar\n" )
            + server.url( "/hosted/local/org/x/snap/1-SNAPSHOT/snap-1-SNAPSHOT.pom\n" ),
                      send( "POST", "/depgraph/repo/downlog?wsid=w", body, 200 ).body() );
        final HttpResponse<byte[]> zip = server.sendForBytes( "POST", "/depgraph/repo/zip?wsid=w", body );
        assertEquals( 200, zip.statusCode() );
        assertEquals( "application/zip", zip.headers().firstValue( "Content-Type" ).get() );
        final List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream( new ByteArrayInputStream( zip.body() ) ))
        {
            // Each entry is recorded as "name=length" in characters, so contents are compared by
            // size only.
            for ( ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry() )
            {
                entries.add( entry.getName() + "=" + new String( in.readAllBytes() ).length() );
            }
        }
        // The stored POM texts are exactly what pom() built in setUp, so their lengths give the
        // expected entry sizes. The jar body "jar" gives 3.
        assertEquals( List.of( "org/x/lib/2/lib-2.pom=" + pom( "org.x:lib:2", "<dependencies>" + dep( "snap", "1-SNAPSHOT", "" )
            + "</dependencies>" ).length(), "org/x/lib/2/lib-2.jar=3", "org/x/snap/1-SNAPSHOT/snap-1-SNAPSHOT.pom=" + pom( "org.x:snap:1-SNAPSHOT", "" ).length() ), entries );
        // An unknown source store gives 404.
        send( "POST", "/depgraph/repo/urlmap?wsid=w", "{\"source\":\"hosted:nope\",\"roots\":[]}", 404 );
    }

    @Test
    public void calculator()
        throws Exception
    {
        resolve();
        final String app = "{\"roots\":[\"org.x:app:1\"]}";
        final String lib = "{\"roots\":[\"org.x:lib:2\"]}";
        final String calc = "/depgraph/calc?wsid=w";
        // These are sent as GET requests with a JSON body. app's graph has 7 relationships and
        // lib's has 1 (lib to snap), so subtracting lib leaves 6 and drops snap from the projects.
        final JsonObject sub = json( send( "GET", calc, "{\"operation\":\"SUBTRACT\",\"graphs\":[" + app + "," + lib + "]}", 200 ) );
        assertEquals( 6, rels( sub ).size() );
        assertFalse( sub.getArray( "projects" ).contains( "org.x:snap:1-SNAPSHOT" ) );
        // The intersection is the one relationship both graphs hold.
        assertEquals( List.of( "DEPENDENCY org.x:lib:2 org.x:snap:1-SNAPSHOT compile" ),
                      rels( json( send( "GET", calc, "{\"operation\":\"INTERSECT\",\"graphs\":[" + app + "," + lib + "]}", 200 ) ) ) );
        // lib's graph is inside app's, so the union keeps 7.
        assertEquals( 7, rels( json( send( "GET", calc, "{\"operation\":\"ADD\",\"graphs\":[" + lib + "," + app + "]}", 200 ) ) ).size() );
        // An unknown operation gives 400.
        send( "GET", calc, "{\"operation\":\"XOR\",\"graphs\":[]}", 400 );
        // Going from lib's graph (1) to app's (7) adds 6 relationships and removes none.
        final JsonObject diff = json( send( "GET", "/depgraph/calc/diff?wsid=w", "{\"from\":" + lib + ",\"to\":" + app + "}", 200 ) );
        assertEquals( 6, diff.getArray( "added" ).size() );
        assertEquals( 0, diff.getArray( "removed" ).size() );
    }

    @Test
    public void cycles()
        throws Exception
    {
        // c1 and c2 depend on each other. Resolve must still end, with the 2 relationships of the
        // cycle.
        put( "local", "org.x:c1:1", "<dependencies>" + dep( "c2", "1", "" ) + "</dependencies>" );
        put( "local", "org.x:c2:1", "<dependencies>" + dep( "c1", "1", "" ) + "</dependencies>" );
        assertEquals( 2, rels( get( "/depgraph/resolve/hosted:local/org.x/c1/1?wsid=w" ) ).size() );
        // The build order breaks the cycle by putting c2 before the root c1.
        assertEquals( List.of( "org.x:c2:1", "org.x:c1:1" ), projects( "/depgraph/rel/build-order/org.x/c1/1?wsid=w" ) );
        // The tree follows the cycle once, showing c1 again at depth two, and then stops.
        assertEquals( "org.x:c1:1\n  org.x:c2:1 DEPENDENCY compile\n    org.x:c1:1 DEPENDENCY compile\n",
                      send( "POST", "/depgraph/render/tree?wsid=w", "{\"roots\":[\"org.x:c1:1\"]}", 200 ).body() );
    }

    @Test
    public void pomInheritanceAndProperties()
        throws Exception
    {
        // base supplies v.lib=3, v.other=9 and a managed m whose version is ${project.version}.
        put( "local", "org.y:base:1", "<properties><v.lib>3</v.lib><v.other>9</v.other></properties><dependencyManagement><dependencies>"
            + "<dependency><groupId>org.y</groupId><artifactId>m</artifactId><version>${project.version}</version></dependency>"
            + "</dependencies></dependencyManagement>" );
        // child's own v.lib=4 overrides base's, giving lib:4. Managed m's ${project.version} is
        // read in child's context, giving m:5. self gets ${project.parent.version}, giving 1. g
        // takes its groupId from the parent, org.y, and its version 9 from base.
        put( "local", "org.y:child:5", "<parent><groupId>org.y</groupId><artifactId>base</artifactId><version>1</version></parent>"
            + "<version>5</version><properties><v.lib>4</v.lib></properties><dependencies>"
            + "<dependency><groupId>org.y</groupId><artifactId>lib</artifactId><version>${v.lib}</version></dependency>"
            + "<dependency><groupId>org.y</groupId><artifactId>m</artifactId></dependency>"
            + "<dependency><groupId>org.y</groupId><artifactId>self</artifactId><version>${project.parent.version}</version></dependency>"
            + "<dependency><groupId>${project.groupId}</groupId><artifactId>g</artifactId><version>${v.other}</version></dependency>"
            + "</dependencies>" );
        assertEquals( List.of( "PARENT org.y:child:5 org.y:base:1", "DEPENDENCY org.y:child:5 org.y:lib:4 compile",
                               "DEPENDENCY org.y:child:5 org.y:m:5 compile", "DEPENDENCY org.y:child:5 org.y:self:1 compile",
                               "DEPENDENCY org.y:child:5 org.y:g:9 compile" ),
                      rels( get( "/depgraph/resolve/hosted:local/org.y/child/5?wsid=w" ) ) );
    }

    @Test
    public void pomBomsPluginsAndExtensions()
        throws Exception
    {
        // frombom's version 7 comes from the imported bom. fromparent's version 8 comes from that
        // bom's own parent.
        put( "local", "org.x:bomparent:1", "<dependencyManagement><dependencies>" + dep( "fromparent", "8", "" )
            + "</dependencies></dependencyManagement>" );
        put( "local", "org.x:bom:1", "<parent><groupId>org.x</groupId><artifactId>bomparent</artifactId><version>1</version></parent>"
            + "<dependencyManagement><dependencies>" + dep( "frombom", "7", "" ) + "</dependencies></dependencyManagement>" );
        // app also declares a plugin without a version, and that plugin has its own dependency.
        // Its pluginManagement supplies version 2.
        put( "local", "org.y:app:1", "<dependencies>" + dep( "frombom", null, "" ) + dep( "fromparent", null, "" )
            + "</dependencies><dependencyManagement><dependencies>" + dep( "bom", "1", "<type>pom</type><scope>import</scope>" )
            + "</dependencies></dependencyManagement><build><plugins><plugin><artifactId>maven-jar-plugin</artifactId><dependencies>"
            + dep( "pd", "1", "<scope>runtime</scope>" ) + "</dependencies></plugin></plugins><pluginManagement><plugins>"
            + plugin( "maven-jar-plugin", "2" ) + "</plugins></pluginManagement><extensions><extension><groupId>org.y</groupId>"
            + "<artifactId>ext</artifactId><version>1</version></extension></extensions></build>" );
        send( "GET", "/depgraph/resolve/hosted:local/org.y/app/1?wsid=w", null, 200 );
        // The import shows up as a managed BOM relationship. The plugin appears twice, plain and
        // managed, and its dependency is a runtime PLUGIN_DEP.
        assertEquals( List.of( "DEPENDENCY org.y:app:1 org.x:frombom:7 compile", "DEPENDENCY org.y:app:1 org.x:fromparent:8 compile",
                               "BOM org.y:app:1 org.x:bom:1 managed", "PLUGIN org.y:app:1 org.apache.maven.plugins:maven-jar-plugin:2",
                               "PLUGIN_DEP org.y:app:1 org.x:pd:1 runtime",
                               "PLUGIN org.y:app:1 org.apache.maven.plugins:maven-jar-plugin:2 managed", "EXTENSION org.y:app:1 org.y:ext:1" ),
                      rels( get( "/depgraph/project/org.y/app/1/relationships?wsid=w" ) ) );
    }

    @Test
    public void pomErrors()
        throws Exception
    {
        // Each root below fails in its own way: an undefined property, a missing version, or
        // parents that name each other.
        put( "local", "org.y:badprop:1", "<dependencies>" + dep( "d", "${nope}", "" ) + "</dependencies>" );
        put( "local", "org.y:nover:1", "<dependencies>" + dep( "d", null, "" ) + "</dependencies>" );
        put( "local", "org.y:p1:1", "<parent><groupId>org.y</groupId><artifactId>p2</artifactId><version>1</version></parent>" );
        put( "local", "org.y:p2:1", "<parent><groupId>org.y</groupId><artifactId>p1</artifactId><version>1</version></parent>" );
        for ( final String root : List.of( "badprop", "nover", "p1" ) )
        {
            send( "GET", "/depgraph/resolve/hosted:local/org.y/" + root + "/1?wsid=w", null, 200 );
        }
        final JsonObject errors = get( "/depgraph/rel/errors?wsid=w" ).getObject( "errors" );
        assertEquals( "[org.y:badprop:1, org.y:nover:1, org.y:p1:1]", errors.getFieldNames().toString() );
        // The error text carries the coordinate as read, with the unresolved property or null in
        // place of the version.
        assertTrue( errors.getString( "org.y:badprop:1" ).contains( "org.x:d:${nope}" ) );
        assertTrue( errors.getString( "org.y:nover:1" ).contains( "org.x:d:null" ) );
        assertTrue( errors.getString( "org.y:p1:1" ).contains( "Cycle" ) );
    }

    @Test
    public void unparseableParentAndBomAreTheirOwnErrors()
        throws Exception
    {
        // The child's version comes only from its unparseable parent reference, so
        // ${project.version} still resolves to 1.
        put( "local", "org.y:child:1", "<parent><groupId>org.y</groupId><artifactId>badparent</artifactId><version>1</version></parent>"
            + "<dependencies>" + dep( "d", "${project.version}", "" ) + "</dependencies><dependencyManagement><dependencies>"
            + dep( "badbom", "1", "<type>pom</type><scope>import</scope>" ) + "</dependencies></dependencyManagement>" );
        send( "PUT", "/hosted/local/org/y/badparent/1/badparent-1.pom", "not xml", 201 );
        send( "PUT", "/hosted/local/org/x/badbom/1/badbom-1.pom", "not xml", 201 );
        send( "GET", "/depgraph/resolve/hosted:local/org.y/child/1?wsid=w", null, 200 );
        // The child's own relationships are kept even though its parent and its imported BOM
        // cannot be read.
        assertEquals( List.of( "PARENT org.y:child:1 org.y:badparent:1", "DEPENDENCY org.y:child:1 org.x:d:1 compile",
                               "BOM org.y:child:1 org.x:badbom:1 managed" ),
                      rels( get( "/depgraph/project/org.y/child/1/relationships?wsid=w" ) ) );
        // The errors are recorded under badparent and badbom, not the child. The TreeSet sorts the
        // field names before they are compared.
        assertEquals( "[org.x:badbom:1, org.y:badparent:1]",
                      new TreeSet<>( get( "/depgraph/rel/errors?wsid=w" ).getObject( "errors" ).getFieldNames() ).toString() );
    }

    /**
     * Resolves app from hosted:local into w, the graph most tests query.
     */
    private void resolve()
        throws Exception
    {
        send( "GET", "/depgraph/resolve/hosted:local/org.x/app/1?wsid=w", null, 200 );
    }

    private HttpResponse<String> send( final String method, final String path, final String body, final int status )
        throws Exception
    {
        // The assertion message carries the method, path and response body, so a wrong status
        // shows what the server said.
        final HttpResponse<String> response = server.send( method, path, body );
        assertEquals( method + " " + path + ": " + response.body(), status, response.statusCode() );
        return response;
    }

    /**
     * PUTs the POM of the project into the hosted store; one that opens with its parent takes
     * groupId and version from it.
     */
    private void put( final String store, final String gav, final String inner )
        throws Exception
    {
        // The path comes from PomReader for the gav. A POM opening with <parent> is wrapped in
        // <project> with the artifactId inserted after </parent>, so the gav's version is used
        // only if the inner text repeats it. For "org.y:child:1" this adds
        // <artifactId>child</artifactId>. Any other POM is built by pom().
        send( "PUT", "/hosted/" + store + PomReader.path( gav, "pom" ), inner.startsWith( "<parent>" ) ? "<project>"
            + inner.replace( "</parent>", "</parent><artifactId>" + gav.split( ":" )[1] + "</artifactId>" ) + "</project>"
                        : pom( gav, inner ), 201 );
    }

    private static String pom( final String gav, final String inner )
    {
        // "org.x:lib:2" splits into groupId org.x, artifactId lib and version 2.
        final String[] p = gav.split( ":" );
        return "<project><groupId>" + p[0] + "</groupId><artifactId>" + p[1] + "</artifactId><version>" + p[2] + "</version>" + inner
            + "</project>";
    }

    private static String dep( final String artifactId, final String version, final String more )
    {
        // The groupId is always org.x. A null version leaves the version element out, and more is
        // appended as raw XML, such as a scope or type.
        return "<dependency><groupId>org.x</groupId><artifactId>" + artifactId + "</artifactId>"
            + ( version == null ? "" : "<version>" + version + "</version>" ) + more + "</dependency>";
    }

    private static String plugin( final String artifactId, final String version )
    {
        // No groupId is written, so the reader's default is used. A null version leaves the
        // version element out.
        return "<plugin><artifactId>" + artifactId + "</artifactId>" + ( version == null ? "" : "<version>" + version + "</version>" )
            + "</plugin>";
    }

    private JsonObject get( final String path )
        throws Exception
    {
        // Any status other than 200 fails the test before the body is parsed.
        return json( send( "GET", path, null, 200 ) );
    }

    private static JsonObject json( final HttpResponse<String> response )
    {
        return new JsonObject( response.body() );
    }

    @SuppressWarnings( "unchecked" )
    private List<String> projects( final String path )
        throws Exception
    {
        // The response's projects array is returned as a list, in the order the server gave.
        return get( path ).getArray( "projects" ).toList();
    }

    /**
     * Each relationship as "TYPE declaring target [scope]", noting managed ones.
     */
    private static List<String> rels( final JsonObject json )
    {
        final List<String> rels = new ArrayList<>();
        // A response with no relationships array yields an empty list.
        for ( final Object rel : json.getArray( "relationships", new JsonArray() ) )
        {
            final JsonObject r = (JsonObject) rel;
            // For example, "DEPENDENCY org.x:app:1 org.x:lib:2 compile". A scope is appended only
            // when present, and " managed" only when the flag is set.
            rels.add( r.getString( "type" ) + " " + r.getString( "declaring" ) + " " + r.getString( "target" )
                + ( r.getString( "scope" ) == null ? "" : " " + r.getString( "scope" ) ) + ( r.getBoolean( "managed" ) ? " managed" : "" ) );
        }
        return rels;
    }
}
