<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TE><I>SH0</I><S>100,12</S><L>0,0</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>SH1</I><S>100,12</S><L>0,13</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>SH2</I><S>100,12</S><L>0,26</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>Shop</TX></DATA></ITEM>
<ITEM><I>SH0</I><DATA><TX>Ringtone</TX><UR>http://store.example/buy?item=ringtone</UR><CFT>T</CFT><PINGURL>{server}/pv/ping.php?item=ringtone</PINGURL></DATA></ITEM>
<ITEM><I>SH1</I><DATA><TX>Store front</TX><EXURL>http://store.example/</EXURL></DATA></ITEM>
<ITEM><I>SH2</I><DATA><TX>Page two, after a word</TX><POPTTL>Leaving the shop</POPTTL><POPMSG>Page two opens next.</POPMSG><UR>/page2.php</UR></DATA></ITEM>
</PGD>
<PAS>
<TE><I>TITLE</I><F>F</F><S>90,9</S><L>5,25</L><BC>0x800000</BC></TE>
<TB><I>MSG</I><F>F</F><S>90,40</S><L>5,35</L><BC>0xFFE0E0</BC></TB>
<R><TE><I>DONE</I><S>40,9</S><L>8,77</L><BC>0x202020</BC><BCS>0x3060C0</BCS></TE>
<TE><I>OKBTN</I><S>40,9</S><L>52,77</L><BC>0x202020</BC><BCS>0x3060C0</BCS></TE></R>
</PAS>
<PGD>
<ITEM><I>DONE</I><DATA><TX>Done</TX><CMD>Done</CMD></DATA></ITEM>
<ITEM><I>OKBTN</I><DATA><TX>OK</TX><CMD>OK</CMD></DATA></ITEM>
</PGD>
</P>
