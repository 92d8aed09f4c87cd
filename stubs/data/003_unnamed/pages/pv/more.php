<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TE><I>MO0</I><S>100,10</S><L>0,0</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO1</I><S>100,10</S><L>0,11</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO2</I><S>100,10</S><L>0,22</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO3</I><S>100,10</S><L>0,33</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO4</I><S>100,10</S><L>0,44</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO5</I><S>100,10</S><L>0,55</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO6</I><S>100,10</S><L>0,66</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO7</I><S>100,10</S><L>0,77</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>More</TX></DATA></ITEM>
<ITEM><I>MO0</I><DATA><TX>Auto refresh</TX><UR>/refresh.php</UR></DATA></ITEM>
<ITEM><I>MO1</I><DATA><TX>Typed keys</TX><UR>/keys.php</UR></DATA></ITEM>
<ITEM><I>MO2</I><DATA><TX>Phone check</TX><UR>/phone.php</UR></DATA></ITEM>
<ITEM><I>MO3</I><DATA><TX>Live</TX><UR>/live.php</UR></DATA></ITEM>
<ITEM><I>MO4</I><DATA><TX>Long list</TX><UR>/list.php</UR></DATA></ITEM>
<ITEM><I>MO5</I><DATA><TX>Exit</TX><CMD>Exit</CMD></DATA></ITEM>
<ITEM><I>MO6</I><DATA><TX>Post a note</TX><URLDU>{server}/pv/note.txt</URLDU><UR>/posted.php</UR></DATA></ITEM>
<ITEM><I>MO7</I><DATA><TX>Upgrade</TX><UR>/upgrade.php</UR></DATA></ITEM>
</PGD>
</P>
